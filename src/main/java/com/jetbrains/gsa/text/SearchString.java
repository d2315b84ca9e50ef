package com.jetbrains.gsa.text;

/**
 * A pattern for ReadString.findSubstr. prefTable[j] is the length of the longest proper prefix of
 * the pattern's first j characters that is also their suffix.
 */
public class SearchString {
    public String str;
    public int[] prefTable;

    public SearchString(String s) {
        str = s;
        prefTable = new int[s.length() + 1];
        int k = 0;
        for (int j = 1; j < s.length(); j++) {
            while (k > 0 && s.charAt(j) != s.charAt(k)) {
                k = prefTable[k];
            }
            if (s.charAt(j) == s.charAt(k)) {
                k++;
            }
            prefTable[j + 1] = k;
        }
    }
}
