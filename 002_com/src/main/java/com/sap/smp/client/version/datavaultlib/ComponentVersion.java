package com.sap.smp.client.version.datavaultlib;

/**
 * Current component version.
 */
public final class ComponentVersion {

    /** @return SAP group of the artifact */
    public static final String getGroup() {
        return "com.sap.smp.sdk.android";
    }

    /** @return Artifact name */
    public static final String getArtifact() {
        return "DataVaultLib";
    }

    /** @return Artifact version */
    public static final String getVersion() {
        return "3.15.0";
    }

    /** @return Artifact build time, format yyyy:MM:dd:HH:mm */
    public static final String getBuildTime() {
        // Build time uses colon-separated fields, year first, for example "2017:05:12:12:14".
        return "2017:05:12:12:14";
    }

    /** @return Artifact git commit */
    public static final String getGitCommit() {
        return "8a701b3520b54c1d4cb192fc408bbfec8a48682b";
    }

    /** @return Artifact git branch */
    public static final String getGitBranch() {
        return "n/a";
    }

    /** @return All artifact information in one string */
    public static final String getAllInfo() {
        // The fields appear in a fixed order, each wrapped in square brackets, so log lines from
        // different builds can be compared.
        return "[group: " + getGroup() + "] [artifact: " + getArtifact() + "] [version: " + getVersion()
                + "] [buildTime: " + getBuildTime() + "] [gitCommit: " + getGitCommit() + "] [gitBranch: "
                + getGitBranch() + "]";
    }
}
