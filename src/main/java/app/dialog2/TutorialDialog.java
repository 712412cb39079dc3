/*
 * Builds a tutorial popup from a TutorialInfo. newInstance flattens the info into fragment
 * arguments, and onCreateDialog rebuilds it. onCreateDialog picks the text, layout, buttons and
 * window gravity per kind, and may post delayed tasks on a Handler to enable buttons and start the
 * pulse. BlinkTask, ButtonClickListener and BackKeyListener read and write the public fields.
 * MainActivity gets the outcome through the DialogHost listener. onDestroy marks the dialog
 * destroyed and drops the handler so pending tasks stop.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import ads.manager.DialogCancelListener;
import app.ui.navigation.TutorialLayoutListener;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.template.DataProvider;
import payloads.TutorialInfo;

/**
 * Tutorial overlay whose text, buttons, icon and position depend on the TutorialInfo kind in
 * its arguments.
 */
public class TutorialDialog extends AppCompatDialogFragment {
    public AlertDialog dialog;
    public View view;
    public Button primaryButton;
    public Button secondaryButton;
    /**
     * Set when a visible button is disabled for a delay. These flags are never reset, and click
     * handling uses them to choose the dismissed route.
     */
    public boolean primaryDelayed;
    public boolean secondaryDelayed;
    public TutorialInfo step;
    /**
     * When false, onResume lets touches outside the dialog reach the screen below.
     */
    public boolean modal;
    public boolean centered;
    public Handler handler;
    public boolean destroyed;
    public DialogHost listener;
    /**
     * Caps the number of pulses. onCreateDialog sets it to 10, or to 1 for kinds 2, 3 and 4.
     */
    public int blinksLeft;
    /**
     * Read by BackKeyListener through ChoiceMapper.
     */
    public final int exitAction = 2;
    /**
     * The single repeating pulse task. It reposts itself every 5000 ms after its first delayed
     * run.
     */
    public final BlinkTask blinkTask = new BlinkTask(this, 0);

    /**
     * Keys written here must match those read in onCreateDialog. Gravity is not stored, because it
     * is recomputed when the dialog is created.
     */
    public static TutorialDialog newInstance(TutorialInfo tutorialState) {
        TutorialDialog tutorialDialog = new TutorialDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("tutorialState", tutorialState.kind);
        bundle.putInt("offsetX", tutorialState.x);
        bundle.putInt("offsetY", tutorialState.y);
        bundle.putInt("diffScreenX", tutorialState.targetX);
        bundle.putInt("diffScreenY", tutorialState.targetY);
        bundle.putLong("delayButton", tutorialState.delayButton);
        bundle.putLong("delayBlinkNext", tutorialState.delayBlinkNext);
        tutorialDialog.setArguments(bundle);
        return tutorialDialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DialogHost) context;
            // A context that is not a DialogHost leaves listener null. The DataProvider
            // result is not kept.
            GameController gameStateManager = (GameController) ((DataProvider) context).getData();
        } catch (ClassCastException unused) {
        }
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // With no arguments the kind is -1, which falls to the default case. Both buttons are then
        // hidden, the counter message is shown and exit is false. Kind 0 takes the same case.
        int state = getArguments().getInt("tutorialState", -1);
        int offsetX = getArguments().getInt("offsetX", 0);
        int offsetY = getArguments().getInt("offsetY", 0);
        int diffScreenX = getArguments().getInt("diffScreenX", -1);
        int diffScreenY = getArguments().getInt("diffScreenY", -1);
        long delayButton = getArguments().getLong("delayButton", 0L);
        long delayBlinkNext = getArguments().getLong("delayBlinkNext", 0L);
        this.step = new TutorialInfo(state, offsetX, offsetY, diffScreenX, diffScreenY, delayButton, delayBlinkNext);
        this.blinksLeft = 10;
        int secondaryText = R.string.tutorial_popup_no;
        int primaryText = R.string.tutorial_popup_yes;
        int layout = R.layout.tutorial_popup;
        int messageText;
        boolean exit;
        // Kinds 11 and 12 keep the default layout and the yes/no buttons, and both are modal and
        // centered. Only kind 11 sets exit to true, which swaps the button routes in
        // ButtonClickListener.
        if (state != 11) {
            if (state != 12) {
                messageText = R.string.tutorial_popup_counter;
                // A text id of -1 marks a button to be hidden below.
                switch (state) {
                    case 1:
                        this.modal = true;
                        secondaryText = -1;
                        primaryText = R.string.tutorial_popup_next;
                        break;
                    case 2:
                        this.blinksLeft = 1;
                        this.modal = false;
                        messageText = R.string.tutorial_popup_tap_difference;
                        secondaryText = -1;
                        primaryText = R.string.tutorial_popup_next;
                        break;
                    case 3:
                        this.blinksLeft = 1;
                        this.modal = false;
                        this.centered = true;
                        messageText = R.string.tutorial_popup_zoom;
                        layout = R.layout.tutorial_popup_picture;
                        primaryText = R.string.tutorial_popup_next;
                        secondaryText = -1;
                        break;
                    case 4:
                        this.blinksLeft = 1;
                        this.modal = false;
                        messageText = R.string.tutorial_popup_hint;
                        secondaryText = -1;
                        layout = R.layout.tutorial_popup_icon;
                        primaryText = R.string.tutorial_popup_next;
                        break;
                    case 5:
                        this.modal = true;
                        messageText = R.string.tutorial_popup_skip;
                        layout = R.layout.tutorial_popup_picture;
                        primaryText = R.string.tutorial_popup_next;
                        secondaryText = -1;
                        break;
                    case 6:
                        this.modal = true;
                        messageText = R.string.tutorial_popup_settings_text;
                        layout = R.layout.tutorial_popup_icon;
                        primaryText = R.string.tutorial_popup_got_it;
                        secondaryText = R.string.tutorial_popup_settings;
                        break;
                    default:
                        secondaryText = -1;
                        primaryText = -1;
                        break;
                }
            } else {
                this.modal = true;
                this.centered = true;
                messageText = R.string.tutorial_popup_keep_hiding_found;
            }
            exit = false;
        } else {
            this.modal = true;
            this.centered = true;
            messageText = R.string.tutorial_popup_hide_found_offer;
            exit = true;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        View inflate = getActivity().getLayoutInflater().inflate(layout, null);
        this.view = inflate;
        // The layout listener runs after layout and positions the window horizontally using
        // step.gravity, which is set further down.
        inflate.getViewTreeObserver().addOnGlobalLayoutListener(new TutorialLayoutListener(this));
        Button button = (Button) this.view.findViewById(R.id.tutorial_primary);
        this.primaryButton = button;
        if (button != null) {
            if (primaryText != -1) {
                button.setText(primaryText);
                this.primaryButton.setOnClickListener(new ButtonClickListener(this, exit, 0));
            } else {
                // Visibility 4 is INVISIBLE, so the hidden button still takes its space in the
                // layout.
                button.setVisibility(4);
            }
        }
        Button button2 = (Button) this.view.findViewById(R.id.tutorial_secondary);
        this.secondaryButton = button2;
        if (button2 != null) {
            if (secondaryText != -1) {
                button2.setText(secondaryText);
                this.secondaryButton.setOnClickListener(new ButtonClickListener(this, exit, 1));
            } else {
                button2.setVisibility(4);
            }
        }
        // One handler serves both delays. It is created only when a delay is positive, so with
        // both delays at zero no task is posted and the pulse never starts.
        if (delayBlinkNext > 0 || delayButton > 0) {
            this.handler = new Handler();
        }
        if (delayButton > 0) {
            // visible buttons stay disabled until the delay has passed
            Button primary = this.primaryButton;
            // Visibility 0 is VISIBLE, so hidden buttons are never delayed. For example, kind 1
            // hides the secondary button, so a delayButton of 2000 disables only the primary
            // button and re-enables it 2000 ms later.
            if (primary != null && primary.getVisibility() == 0) {
                this.primaryButton.setEnabled(false);
                this.primaryDelayed = true;
            }
            Button secondary = this.secondaryButton;
            if (secondary != null && secondary.getVisibility() == 0) {
                this.secondaryButton.setEnabled(false);
                this.secondaryDelayed = true;
            }
            if (this.primaryDelayed || this.secondaryDelayed) {
                BlinkTask enableTask = new BlinkTask(this, 1);
                Handler handler = this.handler;
                if (handler != null) {
                    handler.postDelayed(enableTask, delayButton);
                }
            }
        }
        // The first pulse comes after delayBlinkNext, and BlinkTask repeats every 5000 ms after
        // that.
        if (delayBlinkNext > 0) {
            Handler handler2 = this.handler;
            if (handler2 != null) {
                handler2.postDelayed(this.blinkTask, delayBlinkNext);
            }
        }
        alertBuilder.setView(this.view);
        this.dialog = alertBuilder.create();
        ((TextView) this.view.findViewById(R.id.tutorial_message)).setText(messageText);
        // Feature 1 is FEATURE_NO_TITLE, which removes the title area before the dialog is shown.
        this.dialog.requestWindowFeature(1);
        Window window = this.dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Kind 0 hides the pointer and leaves the window's gravity and offset alone. step.gravity
        // is not assigned in this case.
        if (this.step.kind == 0) {
            this.view.findViewById(R.id.tutorial_pointer).setVisibility(4);
        } else {
            // Flag 2 is FLAG_DIM_BEHIND, so clearing it keeps the screen behind the popup from
            // being darkened.
            window.clearFlags(2);
            int currentState = this.step.kind;
            if (currentState == 3) {
                // Gravity 49 is TOP with horizontal centering, 51 is TOP with LEFT, and 17 is
                // CENTER. Kinds 11 and 12 get CENTER, and all other non-zero kinds get TOP with
                // LEFT.
                window.getAttributes().gravity = 49;
            } else if (currentState != 11 && currentState != 12) {
                window.getAttributes().gravity = 51;
                // Kinds 4, 5 and 6 put a tinted icon in tutorial_image. Their layouts must contain
                // that view, or the lookup returns null.
                if (currentState == 4) {
                    ImageView imageView = (ImageView) this.view.findViewById(R.id.tutorial_image);
                    imageView.setImageResource(R.drawable.tutorial_icon_hint);
                    imageView.getDrawable().setTint(getContext().getColor(R.color.tutorial_icon_tint));
                } else if (currentState == 5) {
                    ImageView imageView2 = (ImageView) this.view.findViewById(R.id.tutorial_image);
                    imageView2.setImageResource(R.drawable.tutorial_icon_skip);
                    imageView2.getDrawable().setTint(getContext().getColor(R.color.tutorial_icon_tint));
                } else if (currentState == 6) {
                    ImageView imageView3 = (ImageView) this.view.findViewById(R.id.tutorial_image);
                    imageView3.setImageResource(R.drawable.tutorial_icon_zoom);
                    imageView3.getDrawable().setTint(getContext().getColor(R.color.tutorial_icon_tint));
                }
            } else {
                window.getAttributes().gravity = 17;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            // y shifts the window vertically. With TOP gravity, y 120 puts the dialog 120 px below
            // the top. x is applied by TutorialLayoutListener, which reads the gravity kept here.
            attributes.y += this.step.y;
            window.setAttributes(attributes);
            // Stored on the step so TutorialLayoutListener can apply the x offset relative to this
            // gravity.
            this.step.gravity = attributes.gravity;
        }
        return this.dialog;
    }

    @Override
    public final void onDestroy() {
        // Posted BlinkTasks still run but return early once destroyed is set. Nulling the handler
        // stops the pulse from rescheduling.
        destroyed = true;
        this.handler = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AlertDialog alertDialogImpl = (AlertDialog) getDialog();
        if (alertDialogImpl != null) {
            alertDialogImpl.setCanceledOnTouchOutside(false);
            // modal stays false for kinds 2, 3 and 4 and for the default case. Flag 32 is
            // FLAG_NOT_TOUCH_MODAL.
            if (!this.modal) {
                // let touches outside the dialog reach the screen below
                alertDialogImpl.getWindow().addFlags(32);
            }
            // The dialog cannot be cancelled, so a back press does not close it. The back key is
            // handled only by BackKeyListener.
            alertDialogImpl.setCancelable(false);
            this.dialog.setOnKeyListener(new BackKeyListener(this));
            alertDialogImpl.setOnCancelListener(new DialogCancelListener(this, 9));
            alertDialogImpl.setOnDismissListener(new DismissCallback(3));
        }
    }
}
