/*
 * Plain immutable record of one bank question, filled only by its constructor; the id is kept but
 * never read here. getRightanswer is 1-based, so a caller indexing four answer slots subtracts
 * one. With no equals or hashCode override, sets and contains compare questions by identity.
 */
package com.meltevel.trivally.models;

/**
 * One question of the bank: its text, four answers and the number (1 to 4) of the right one.
 */
public class Question {

    private int id;
    private String quest;
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;
    private int rightanswer;

    public Question(int id, String quest, String answer1, String answer2, String answer3, String answer4, int rightanswer) {
        this.id = id;
        this.quest = quest;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.rightanswer = rightanswer;
    }

    public String getQuest() {
        return quest;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public int getRightanswer() {
        return rightanswer;
    }
}
