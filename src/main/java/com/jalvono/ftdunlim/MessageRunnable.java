/*
 * Shows the outcome of a rewarded video through the activity's game state. Type 0 fills count into
 * the reward-received string. Any other type sends the failure text with count appended in
 * parentheses. In both cases, a game fragment whose secondHintVisible flag is set has its level
 * started again.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.GameStateBase;

public final class MessageRunnable implements Runnable {
    public final int type;
    public final MainActivity activity;
    public final int count;
    public final GameFragment game;

    public MessageRunnable(MainActivity activity, int count, GameFragment game, int type) {
        this.type = type;
        this.activity = activity;
        this.count = count;
        this.game = game;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.activity.getApp().gameState.sendMessage(this.activity.getApp().gameState.getFormattedString(R.string.game_reward_received, this.count));
                if (this.game != null && this.game.secondHintVisible) {
                    this.game.startLevel();
                }
                return;
            default:
                GameStateBase gameCore = this.activity.getApp().gameState;
                GameStateBase gameCore2 = this.activity.getApp().gameState;
                Integer messageId = R.string.rewarded_video_failed;
                // Here count is not formatted into the string; for count 3 the message ends in "
                // (3)".
                gameCore.sendMessage(gameCore2.stringProvider.getString(messageId) + " (" + this.count + ")");
                if (this.game.secondHintVisible) {
                    this.game.startLevel();
                }
                return;
        }
    }
}
