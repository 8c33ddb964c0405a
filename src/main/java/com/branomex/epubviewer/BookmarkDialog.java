/*
 * A plain dialog that builds four buttons in onCreate. Each button dismisses the dialog and then
 * runs the action stored at the button's index, if any. The four setters fill those slots, and a
 * slot left null makes its button only close the dialog.
 */
package com.branomex.epubviewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Buttons to set and go to the bookmark and to start and stop speech.
 */
public class BookmarkDialog extends Dialog {

    /**
     * Slot order is 0 set bookmark, 1 go to bookmark, 2 start speech, 3 stop speech. The array is
     * read at click time, so a setter called after the dialog is shown still takes effect.
     */
    private final IAction[] actions = new IAction[4];

    public BookmarkDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The labels follow the slot order of actions, so label i belongs with actions[i]. A fifth
        // label would also need a fifth slot in the array.
        String[] labels = {"Bladwijzer zetten", "Naar bladwijzer", "Voorlezen", "Stop voorlezen"};
        for (int i = 0; i < labels.length; i++) {
            // A final copy of i is needed so that each anonymous listener keeps its own index.
            final int index = i;
            Button button = new Button(getContext());
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the action runs, so an action that opens a
                    // screen or dialog does so with this one already closed.
                    dismiss();
                    if (actions[index] != null) {
                        actions[index].doAction();
                    }
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    public void setSetBookmarkAction(IAction action) {
        actions[0] = action;
    }

    public void setGotoBookmarkAction(IAction action) {
        actions[1] = action;
    }

    public void setStartSpeechAction(IAction action) {
        actions[2] = action;
    }

    public void setStopSpeechAction(IAction action) {
        actions[3] = action;
    }
}
