/*
 * Stateless static helpers for the Robolectric tests, each wrapping one framework or Robolectric
 * call. The only order they need is that runTasksAtOnce is called before any task starts.
 */
package com.prisanex.flat.design;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * What the tests share: the main looper run until the screen settles, AsyncTasks run where they
 * are started, and a view's context menu built as a long press builds it.
 */
final class Screens {
    private Screens() {
    }

    static void runTasksAtOnce() {
        // AsyncTasks started after this run on the thread that starts them, not on a pool thread,
        // so their background work is done when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void settle() {
        // Runs the main looper's queue and moves its clock on one second, so messages posted with
        // delays of up to a second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static ContextMenu contextMenu(View view) {
        // createContextMenu fills the builder through the view's own context-menu callbacks and
        // its parents', which is the path a long press takes.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }
}
