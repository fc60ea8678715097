/*
 * Question types of a paper, each with a display title; Gson matches the server's type strings
 * against these constant names.
 */
package com.weldemex.kuozhi.clean.bean.test;

public enum QuestionType {
    single_choice("Single choice"),
    choice("Multiple choice"),
    uncertain_choice("Uncertain choice"),
    determine("True or false"),
    fill("Fill in the blank"),
    essay("Essay"),
    material("Material");

    private final String mTitle;

    QuestionType(String title) {
        mTitle = title;
    }

    public String title() {
        return mTitle;
    }
}
