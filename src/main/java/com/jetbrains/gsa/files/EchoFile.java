package com.jetbrains.gsa.files;

import com.jetbrains.gsa.text.WriteString;

/**
 * The file named by -echo: the grammar text of each class that holds one, in the order read.
 */
public class EchoFile extends File {
    private static final WriteString grammars = new WriteString();

    public EchoFile(String filename) {
        super(filename);
    }

    public static void echo(NontermFile file) {
        grammars.append("// " + file.clName + "\n" + file.grText + "\n\n");
    }

    @Override
    public void collect() {
        super.collect();
        data.append(grammars.toString());
    }
}
