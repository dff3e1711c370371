// Stand-in for the diff-match-patch library (org.bitbucket.cowwoc:diffmatchpatch), which no served
// registry offers. It keeps the library's API for the calls the server makes and computes a plain
// valid diff: the common prefix and suffix kept, the middle deleted and inserted.
package org.bitbucket.cowwoc.diffmatchpatch;

import java.util.LinkedList;

public class DiffMatchPatch {

    /** Seconds a diff may take (0: no limit); this diff is linear and never needs it. */
    public float diffTimeout = 1.0f;

    public enum Operation {
        DELETE, INSERT, EQUAL
    }

    public static class Diff {
        public Operation operation;
        public String text;

        public Diff(Operation operation, String text) {
            this.operation = operation;
            this.text = text;
        }

        @Override
        public String toString() {
            return "Diff(" + operation + ",\"" + text + "\")";
        }
    }

    /** The edits that turn text1 into text2. */
    public LinkedList<Diff> diffMain(String text1, String text2, boolean checklines) {
        LinkedList<Diff> diffs = new LinkedList<>();
        if (text1.equals(text2)) {
            if (!text1.isEmpty()) {
                diffs.add(new Diff(Operation.EQUAL, text1));
            }
            return diffs;
        }
        int prefix = 0;
        int max = Math.min(text1.length(), text2.length());
        while (prefix < max && text1.charAt(prefix) == text2.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < max - prefix
                && text1.charAt(text1.length() - 1 - suffix) == text2.charAt(text2.length() - 1 - suffix)) {
            suffix++;
        }
        if (prefix > 0) {
            diffs.add(new Diff(Operation.EQUAL, text1.substring(0, prefix)));
        }
        String deleted = text1.substring(prefix, text1.length() - suffix);
        String inserted = text2.substring(prefix, text2.length() - suffix);
        if (!deleted.isEmpty()) {
            diffs.add(new Diff(Operation.DELETE, deleted));
        }
        if (!inserted.isEmpty()) {
            diffs.add(new Diff(Operation.INSERT, inserted));
        }
        if (suffix > 0) {
            diffs.add(new Diff(Operation.EQUAL, text1.substring(text1.length() - suffix)));
        }
        return diffs;
    }
}
