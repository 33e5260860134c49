// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites one statement of the SQL the project writes into what the engine runs: "top N start at
 * M" paging becomes OFFSET/FETCH, the create table "synchronize off|download" clause is taken out
 * and recorded, "create publication" is recorded instead of run, INSERT gets its INTO, a column
 * named twice in an INSERT list or UPDATE SET keeps its last value, long varchar/long binary become
 * CLOB/BLOB, tinyint keeps 0..255, time keeps fractions of a second, and systable lists the tables.
 */
final class Dialect {
    /** The statement the engine runs, or null when it runs nothing. */
    final String sql;
    /** The engine's parameter number for each parameter the caller binds (from 1), 0 when dropped. */
    final int[] parameters;
    /** For create publication: its name and tables. */
    String publication;
    final List<String> tables = new ArrayList<String>();
    /** For create table: its name and synchronize mode ("off", "download", or null for both ways). */
    String createdTable;
    String syncMode;

    private final List<Tok> toks = new ArrayList<Tok>();

    private static final class Tok {
        final String ws;
        String text;
        final int param;

        Tok(String ws, String text, int param) {
            this.ws = ws;
            this.text = text;
            this.param = param;
        }
    }

    Dialect(String given) {
        int count = tokenize(given);
        if (is(0, "create") && is(1, "publication")) {
            publication = unquote(text(2));
            for (int i = 3; i < toks.size(); i++) {
                if (is(i, "table")) tables.add(unquote(text(i + 1)));
            }
            sql = null;
            parameters = new int[count + 1];
            return;
        }
        if (is(0, "create") && is(1, "table")) {
            createdTable = unquote(text(2));
            for (int i = 3; i < toks.size(); i++) {
                if (is(i, "synchronize") && text(i - 1).equals(",")) {
                    String mode = text(i + 1).toLowerCase();
                    syncMode = mode.equals("off") || mode.equals("download") ? mode : null;
                    remove(i - 1, i + 2);
                    break;
                }
            }
        }
        if ((is(0, "create") || is(0, "alter")) && is(1, "table")) rewriteTypes();
        if (is(0, "insert")) {
            if (!is(1, "into")) toks.add(1, new Tok(" ", "into", 0));
            dropDuplicateInsertColumns();
        }
        if (is(0, "update")) dropDuplicateSetItems();
        rewritePaging();
        for (Tok t : toks) {
            if (t.text.equalsIgnoreCase("systable")) {
                t.text = "(select table_name from INFORMATION_SCHEMA.TABLES where table_schema = current_schema) systable";
            }
        }
        StringBuilder b = new StringBuilder();
        parameters = new int[count + 1];
        int engine = 0;
        for (Tok t : toks) {
            b.append(t.ws).append(t.text);
            if (t.param > 0) parameters[t.param] = ++engine;
        }
        sql = b.toString();
    }

    private int tokenize(String s) {
        int i = 0, n = s.length(), params = 0;
        while (i < n) {
            int start = i;
            while (i < n && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= n) break;
            String ws = s.substring(start, i);
            int b = i;
            char c = s.charAt(i++);
            if (c == '"' || c == '\'') {
                while (i < n && (s.charAt(i) != c || (i + 1 < n && s.charAt(i + 1) == c && i++ >= 0))) i++;
                i = Math.min(i + 1, n);
            } else if (Character.isLetterOrDigit(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$')) i++;
            }
            String text = s.substring(b, i);
            toks.add(new Tok(ws, text, text.equals("?") ? ++params : 0));
        }
        return params;
    }

    private String text(int i) {
        return i >= 0 && i < toks.size() ? toks.get(i).text : "";
    }

    private boolean is(int i, String word) {
        return text(i).equalsIgnoreCase(word);
    }

    /** Removes the tokens from..to-1. */
    private void remove(int from, int to) {
        toks.subList(from, to).clear();
    }

    private void insert(int at, String... words) {
        for (int k = 0; k < words.length; k++) toks.add(at + k, new Tok(" ", words[k], 0));
    }

    private int close(int open) {
        int depth = 0;
        for (int i = open; i < toks.size(); i++) {
            if (text(i).equals("(")) depth++;
            else if (text(i).equals(")") && --depth == 0) return i;
        }
        return toks.size();
    }

    /** The comma-separated parts of from..to-1 at its own paren depth, as [start, end) pairs. */
    private List<int[]> segments(int from, int to) {
        List<int[]> parts = new ArrayList<int[]>();
        int depth = 0, start = from;
        for (int i = from; i < to; i++) {
            if (text(i).equals("(")) depth++;
            else if (text(i).equals(")")) depth--;
            else if (text(i).equals(",") && depth == 0) {
                parts.add(new int[] {start, i});
                start = i + 1;
            }
        }
        parts.add(new int[] {start, to});
        return parts;
    }

    static String unquote(String name) {
        return name.startsWith("\"") && name.endsWith("\"") && name.length() > 1
            ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name;
    }

    private void rewriteTypes() {
        for (int i = 2; i < toks.size(); i++) {
            if (is(i, "long") && (is(i + 1, "varchar") || is(i + 1, "nvarchar") || is(i + 1, "binary"))) {
                toks.get(i).text = is(i + 1, "binary") ? "blob" : "clob";
                remove(i + 1, i + 2);
            } else if (is(i, "tinyint")) {
                toks.get(i).text = "smallint";
            } else if (is(i, "time") && !text(i + 1).equals("(")) {
                toks.get(i).text = "time(6)";
            }
        }
    }

    /** A column named twice keeps the last value given: the earlier ones are dropped. */
    private void dropDuplicateInsertColumns() {
        int open = 3;
        while (open < toks.size() && !text(open).equals("(") && !is(open, "values") && !is(open, "select")) open++;
        int colsClose = close(open);
        if (!text(open).equals("(") || !is(colsClose + 1, "values") || !text(colsClose + 2).equals("(")) return;
        List<int[]> cols = segments(open + 1, colsClose);
        List<int[]> vals = segments(colsClose + 3, close(colsClose + 2));
        if (cols.size() != vals.size()) return;
        for (int k = cols.size() - 1; k >= 0; k--) {
            if (repeatedLater(cols, k)) {
                remove(vals.get(k)[0], vals.get(k)[1] + 1);
                remove(cols.get(k)[0], cols.get(k)[1] + 1);
                cols = segments(open + 1, close(open));
                vals = segments(close(open) + 3, close(close(open) + 2));
            }
        }
    }

    private void dropDuplicateSetItems() {
        int set = 0, end;
        while (set < toks.size() && !is(set, "set")) set++;
        for (end = set; end < toks.size() && !is(end, "where"); end++) { }
        List<int[]> items = segments(set + 1, end);
        for (int k = items.size() - 1; k >= 0; k--) {
            if (repeatedLater(items, k)) remove(items.get(k)[0], items.get(k)[1] + 1);
        }
    }

    private boolean repeatedLater(List<int[]> parts, int k) {
        String name = unquote(text(parts.get(k)[0])).toLowerCase();
        for (int j = k + 1; j < parts.size(); j++) {
            if (unquote(text(parts.get(j)[0])).toLowerCase().equals(name)) return true;
        }
        return false;
    }

    /** "select [distinct] top N [start at M] ..." becomes "... offset M-1 rows fetch next N rows only". */
    private void rewritePaging() {
        for (int i = 1; i < toks.size(); i++) {
            int select = is(i - 1, "distinct") || is(i - 1, "all") ? i - 2 : i - 1;
            if (!is(i, "top") || !is(select, "select")) continue;
            long take, first = 1;
            int end = i + 2;
            try {
                take = Long.parseLong(text(i + 1));
                if (is(end, "start") && is(end + 1, "at")) {
                    first = Long.parseLong(text(end + 2));
                    end += 3;
                }
            } catch (NumberFormatException ex) {
                continue;
            }
            remove(i, end);
            int depth = 0, j = i;
            for (; j < toks.size(); j++) {
                if (text(j).equals("(")) depth++;
                else if (text(j).equals(")") && depth-- == 0) break;
                else if (depth == 0 && (is(j, "union") || is(j, "except") || is(j, "intersect"))) break;
            }
            boolean wrap = (j < toks.size() && !text(j).equals(")")) || is(select - 1, "union")
                || is(select - 1, "except") || is(select - 1, "intersect") || is(select - 1, "all");
            insert(j, "offset", String.valueOf(first - 1), "rows", "fetch", "next", String.valueOf(take), "rows", "only");
            if (wrap) {
                insert(j + 8, ")");
                insert(select, "(");
            }
        }
    }
}
