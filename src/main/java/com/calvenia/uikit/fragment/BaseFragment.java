/*
 * Inflates a layout that the subclass supplies, pads one chosen view by the top inset from the
 * host activity's window insets, and can switch the status bar to its light appearance. onCreate
 * must run first: it fetches the logger and builds the insets controller that later callbacks use.
 * When the host is a UIPreferenceActivity, onViewCreated applies that activity's last stored
 * insets once and adds the fragment to its insetsCallbacks, so later changes arrive through
 * onInsetsChanged; onDestroyView removes it again. Subclasses override getLayoutResId and
 * getPaddingViewId, where zero or less means no layout or no padded view.
 */
package com.calvenia.uikit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.uikit.activity.UIPreferenceActivity;
import com.calvenia.uikit.components.WindowInsetsCallback;
import com.calvenia.uikit.util.MethodCostCollector;
import com.calvenia.uikit.util.ViewUtils;

public abstract class BaseFragment extends Fragment implements WindowInsetsCallback{

    /**
     * Boxed so null means nothing was requested yet; once set, every onResume() call applies it again.
     */
    public Boolean pendingLightStatusBars;
    /**
     * Built in onCreate from the activity's window; onResume and applyInsetsWhenResumed check it
     * for null before use.
     */
    public WindowInsetsControllerCompat insetsController;

    /**
     * Set in onCreate; onCreateView calls it without a null check, so it relies on onCreate having
     * run first.
     */
    public ILogger logger;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger = CentralHub.getInstance(ILogger.class);
        Window window = requireActivity().getWindow();
        View decorView = window.getDecorView();
        insetsController = new WindowInsetsControllerCompat(window, decorView);
    }

    @CallSuper
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a non-positive id no view is created, so the fragment has no view and onViewCreated
        // is not called.
        if (getLayoutResId() > 0) {
            // start() and getCost() bracket the inflate call, and the result is logged at error
            // level under the lifecycle tag.
            MethodCostCollector.getInstance().start();
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(getLayoutResId(), container, false);
            logger.error("BaseFragmentLifecycle", getClass().getSimpleName() + " createView cost: " + MethodCostCollector.getInstance().getCost());
            return view;
        }
        return null;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        UIPreferenceActivity uiPreferenceActivity = null;
        if (activity instanceof UIPreferenceActivity) {
            uiPreferenceActivity = (UIPreferenceActivity) activity;
        }
        // Unregistering stops the activity from calling onInsetsChanged after this fragment's view
        // is gone.
        if (uiPreferenceActivity != null) {
            uiPreferenceActivity.insetsCallbacks.remove(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null means nothing was requested yet, or onCreate has not built the controller.
        if (pendingLightStatusBars != null && insetsController != null) {
            insetsController.setAppearanceLightStatusBars(pendingLightStatusBars);
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        UIPreferenceActivity uiPreferenceActivity = null;
        if (activity instanceof UIPreferenceActivity) {
            uiPreferenceActivity = (UIPreferenceActivity) activity;
        }
        if (uiPreferenceActivity != null) {
            // If the activity has no stored insets yet, the fragment only registers and its
            // padding waits for the next onInsetsChanged call.
            WindowInsetsCompat lastInsets = uiPreferenceActivity.lastWindowInsets;
            if (lastInsets != null) {
                // Type mask 1 selects the status bars, 0 selects no inset type
                Insets paddingInsets = lastInsets.getInsets(getPaddingViewId() > 0 ? 1 : 0);
                int paddingViewId = getPaddingViewId();
                if (paddingViewId > 0) {
                    View paddingView = findViewInRoot(paddingViewId);
                    ViewUtils.setPaddingTop(paddingView, paddingInsets.top);
                }
            }
            // Registration comes after the first padding pass, so later inset changes reach
            // onInsetsChanged.
            uiPreferenceActivity.insetsCallbacks.add(this);
        }
    }

    @Override
    public final void onInsetsChanged(WindowInsetsCompat lastInsets) {
        // With getPaddingViewId() returning 0 the mask is 0 and the branch below is skipped, so
        // the queried insets go unused.
        Insets paddingInsets = lastInsets.getInsets(getPaddingViewId() > 0 ? 1 : 0);
        int paddingViewId = getPaddingViewId();
        if (paddingViewId > 0) {
            // The view is looked up on each call because the fragment's view can be recreated
            // between calls.
            View view = findViewInRoot(paddingViewId);
            ViewUtils.setPaddingTop(view, paddingInsets.top);
        }
    }

    @Nullable
    public final View findViewInRoot(int id) {
        // Null before onCreateView, after onDestroyView, or when getLayoutResId() is not positive.
        View root = getView();
        if (root == null) {
            return null;
        }
        return root.findViewById(id);
    }

    /**
     * 重写该方法，返回自己的布局 id。
     *
     * @return layout res id
     */
    public int getLayoutResId() { return 0; }
    /**
     * Id of the view in this fragment's layout whose top padding follows the inset; zero or less
     * turns padding off.
     */
    public int getPaddingViewId() { return 0; }

    // Applied right away when resumed, otherwise on the next onResume().
    public final void applyInsetsWhenResumed() {
        // Always stores true, so every later onResume() call applies it again too.
        pendingLightStatusBars = true;
        // When not yet resumed, the value is only stored and the next onResume() applies it.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (pendingLightStatusBars != null && insetsController != null) {
                insetsController.setAppearanceLightStatusBars(pendingLightStatusBars);
            }
        }
    }
}
