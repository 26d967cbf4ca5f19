/*
 * A page's inputs live in its arguments Bundle: newInstance fills it, and onCreateView reads it
 * for the title, caption, caption visibility and photo path. The photo comes from BitmapCache at
 * once, or later from an ImageLoadTask that checks the ImageView's tag. setCaptionsVisible always
 * updates the arguments, and touches the panel only while the view exists.
 */
package com.prisanex.flat.design;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, and a panel with its title and caption that the
 * captions toggle shows or hides.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    // Kept in the arguments, so a page restored after recreation keeps the last state it was given.
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";
    /**
     * Not kept in the arguments, so it is lost when the fragment is recreated and fetched again in
     * onCreateView.
     */
    private BitmapCache cache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, BitmapCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        String path = args.getString(ARG_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        if (cache == null) {
            // Restored by the pager after recreation, without the cache newInstance was given.
            cache = BitmapCache.getInstance(getActivity());
        }
        // Tagged before getDrawable because a miss starts the task, and the task sets the photo
        // only while the tag equals this path.
        photo.setTag(path);
        BitmapDrawable drawable = cache.getDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a hit no task runs, and clearing the tag keeps any ImageLoadTask for this view
            // from replacing the photo.
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. Before the view
     * exists the state is only kept, for the view to take.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // getArguments is non-null only because newInstance set it, so pages must be made through
        // newInstance.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        final View panel = captionPanel;
        if (panel == null) {
            return;
        }
        // Cancelling stops a fade still in progress. A cancelled fade-out never runs its end
        // action, so a quick show after a hide is not undone.
        ViewCompat.animate(panel).cancel();
        if (!animate) {
            panel.setAlpha(1f);
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            panel.setAlpha(0f);
            panel.setVisibility(View.VISIBLE);
            ViewCompat.animate(panel).alpha(1f);
        } else {
            // The panel becomes GONE only when the fade ends. The action uses the captured panel,
            // because captionPanel may be null by then.
            ViewCompat.animate(panel).alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    panel.setVisibility(View.GONE);
                }
            });
        }
    }
}
