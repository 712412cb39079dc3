package dialogs;

/**
 * The texts of a rate, tell-a-friend or promo prompt: the dialog's title, message and two button
 * texts, and for the tell prompt the title of the share chooser and the text that is shared.
 */
public final class PromptSpec {
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
    public String shareTitle;
    public String shareText;

    public PromptSpec() {
    }

    public PromptSpec(String title, String message, String confirmText, String cancelText, String shareTitle, String shareText) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
    }
}
