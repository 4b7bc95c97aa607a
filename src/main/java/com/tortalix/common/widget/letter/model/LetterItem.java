/*
 * Records a sort letter and the list position of the first item in that letter's group;
 * DataItemSortTask builds these, and they are used to scroll the list.
 */
package com.tortalix.common.widget.letter.model;

public class LetterItem {
    private String letter;
    private int firstPos;

    public LetterItem(String letter, int firstPos) {
        this.letter = letter;
        this.firstPos = firstPos;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getFirstPos() {
        return firstPos;
    }

    public void setFirstPos(int firstPos) {
        this.firstPos = firstPos;
    }
}
