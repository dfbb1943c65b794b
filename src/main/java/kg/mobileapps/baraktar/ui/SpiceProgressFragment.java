/*
 * Base fragment that switches between three views inflated from fragment_progress: a progress
 * indicator, a content container and an empty text. Subclasses put their view into the container
 * with setContentView. They then switch from progress to content with setContentShown, with or
 * without a fade, or show the empty text with setContentEmpty. These methods use view references
 * captured in onCreateView, so they work only while the view exists; isViewDestroyed records
 * whether it does.
 */
package kg.mobileapps.baraktar.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import kg.mobileapps.baraktar.R;

/**
 * Fragment of a SpicedActivity that shows a progress indicator until its content, or an empty
 * text, is shown.
 */
public class SpiceProgressFragment extends Fragment {
    /**
     * True before onCreateView and again after onDestroyView. It is protected so subclasses can
     * check it before touching views.
     */
    protected boolean isViewDestroyed = true;
    private View progressView;
    private FrameLayout contentContainer;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        progressView = view.findViewById(R.id.progress);
        contentContainer = (FrameLayout) view.findViewById(R.id.content_container);
        emptyView = (TextView) view.findViewById(R.id.empty);
        isViewDestroyed = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        isViewDestroyed = true;
        super.onDestroyView();
    }

    public SpicedActivity getSpicedActivity() {
        // The cast fails with a ClassCastException if the fragment is hosted by any activity that
        // is not a SpicedActivity.
        return (SpicedActivity) getActivity();
    }

    public void setContentView(View view) {
        // Removing the existing children first leaves exactly one content view in the container.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    private void setContentShown(boolean shown, boolean animate) {
        show(contentContainer, shown, animate);
        // Progress always gets the opposite visibility from content, so after the call exactly one
        // of the two is visible.
        show(progressView, !shown, animate);
    }

    public void setEmptyText(int resId) {
        emptyView.setText(resId);
    }

    public void setContentEmpty(boolean isEmpty) {
        // An empty result replaces both the progress indicator and the content.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // Passing false hides only the empty text and does not bring progress or content back;
        // setContentShown must be called for that.
        if (isEmpty) {
            progressView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
        }
    }

    private void show(View view, boolean visible, boolean animate) {
        if (animate) {
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
