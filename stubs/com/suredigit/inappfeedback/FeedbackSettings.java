// Stand-in for the in-app feedback library's FeedbackSettings (com.suredigit.inappfeedback): the texts of the feedback dialog.
package com.suredigit.inappfeedback;

/**
 * The dialog in this stub reads only the comment hint, toast, text and gravity. The radio-button,
 * idea, bug, question and reply settings are stored but not used, unlike the library, whose
 * dialogs show them.
 */
public class FeedbackSettings {

    private String yourComments;
    private boolean radioButtons;
    private String toast;
    private String ideaLabel;
    private String bugLabel;
    private String questionLabel;
    private String replyTitle;
    private String text;
    private int gravity;
    private String replyCloseButtonText;
    private String replyRateButtonText;

    public void setYourComments(String yourComments) {
        this.yourComments = yourComments;
    }

    public void setRadioButtons(boolean radioButtons) {
        this.radioButtons = radioButtons;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public void setIdeaLabel(String ideaLabel) {
        this.ideaLabel = ideaLabel;
    }

    public void setBugLabel(String bugLabel) {
        this.bugLabel = bugLabel;
    }

    public void setQuestionLabel(String questionLabel) {
        this.questionLabel = questionLabel;
    }

    public void setReplyTitle(String replyTitle) {
        this.replyTitle = replyTitle;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setReplyCloseButtonText(String replyCloseButtonText) {
        this.replyCloseButtonText = replyCloseButtonText;
    }

    public void setReplyRateButtonText(String replyRateButtonText) {
        this.replyRateButtonText = replyRateButtonText;
    }

    public String getYourComments() {
        return yourComments;
    }

    public String getToast() {
        return toast;
    }

    public String getText() {
        return text;
    }

    public int getGravity() {
        return gravity;
    }
}
