/*
 * Derives lower-case scope names from a "package:version" string. Dots and colons in each half
 * become underscores, and the halves are joined with '.' or, for table names, with '_'.
 */
package com.sybase.afx.util;

public class PackageIdentifier
{

    public static String ScopeName(String packageNameColonVersion)
    {
        int pos = packageNameColonVersion.indexOf(":");
        // Without a colon the input comes back unchanged, neither mangled nor lower-cased.
        if (pos == -1)
            return packageNameColonVersion;

        String pkgName = packageNameColonVersion.substring(0, pos);
        String version = packageNameColonVersion.substring(pos + 1);
        // Only the first colon splits, and any later ones fall into the version, so "My.Pkg:1.0"
        // yields "my_pkg.1_0" and "a:b:c" yields "a.b_c".
        String scope = Mangle(pkgName) + "." + Mangle(version);
        return scope.toLowerCase();
    }

    public static String ScopeNameForTable( String packageNameColonVersion )
    {
        int pos = packageNameColonVersion.indexOf( ":" );
        if ( pos == -1 )
            return packageNameColonVersion;

        String pkgName  = packageNameColonVersion.substring( 0, pos );
        String version  = packageNameColonVersion.substring( pos + 1 );

        // Here "My.Pkg:1.0" becomes "my_pkg_1_0".
        String scope = Mangle( pkgName ) + '_' + Mangle( version );
        return scope.toLowerCase();
    }

    public static String Mangle(String s)
    {
        StringBuilder sb = new StringBuilder();
        int n = s.length();
        for ( int i = 0; i < n; i++ )
        {
            char c = s.charAt( i );
            if ( c == '.' || c == ':' )
            {
                sb.append( '_' );
            }
            else
            {
                sb.append( c );
            }
        }
        return sb.toString();
    }
}
