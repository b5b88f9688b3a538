/*
 * Maps a round's correct-answer count, and for easy and hard also its attempt count, to 0, 1 or 2.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

public class StarFailureLogic {

    /**
     * For example, 2 correct gives 2 within 2 attempts but 1 at attempt 3.
     */
    public static int starFailureLogicEasy(int correctAnswerCount, int attempt){
        int showevent = 1;
        if (correctAnswerCount >= 2) {
            if (attempt < 3) {
                showevent = 2;
            }
        }else if (correctAnswerCount < 1) {
            showevent = 0;
        }
        return showevent;
    }

    /**
     * 4 or more correct gives 1 only for attempts 3 to 5, and 2 otherwise.
     */
    public static int starFailureLogicHard(int correctAnswerCount, int attempt){
        int showevent = 1;
        if (correctAnswerCount >= 4) {
            if(attempt >= 3 && attempt <= 5){
                showevent = 1;
            }else{
                showevent = 2;
            }
        }else if (correctAnswerCount < 1) {
            showevent = 0;

        }
        return showevent;
    }

    /**
     * Unlike the other two, 1 correct gives 0 here.
     */
    public static int starFailureLogicMedium(int correctAnswerCount){
        int showevent = 1;
        if (correctAnswerCount > 3) {
            showevent = 2;
        }else if (correctAnswerCount > 1) {
            showevent = 1;
        }else{
            showevent = 0;
        }
        return showevent;
    }
}
