package com.jetbrains.gsa.text;

/**
 * Output text. append() copies text as it is; appendf() lays it out: each line is indented by
 * curTab levels, a line that ends with '{' indents the lines after it and one that starts with '}'
 * is indented one level less.
 */
public class WriteString {
    public int curTab = 0;
    private final StringBuilder text = new StringBuilder();
    private boolean lineStart = true;

    public void append(String s) {
        text.append(s);
        if (!s.isEmpty()) {
            lineStart = s.charAt(s.length() - 1) == '\n';
        }
    }

    public void append(ReadString r, int from, int to) {
        append(r.str.substring(from, to));
    }

    public void appendf(String s) {
        for (String line : s.split("(?<=\n)")) {
            if (line.isEmpty()) {
                continue;
            }
            String code = line.strip();
            if (lineStart) {
                if (code.startsWith("}") && curTab > 0) {
                    curTab--;
                }
                if (code.isEmpty()) {
                    line = line.endsWith("\n") ? "\n" : "";
                } else {
                    line = "  ".repeat(curTab) + line.stripLeading();
                }
            }
            if (code.endsWith("{")) {
                curTab++;
            }
            append(line);
        }
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
