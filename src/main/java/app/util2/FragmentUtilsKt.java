/*
 * Static helpers for fragments, plus small formatting and colour helpers. For an AnimatedFragment,
 * the transition helpers first set the ids to keep visible; an enter animation also cancels any
 * earlier pending deferred and stores a fresh one that the caller gets back, while exit deferreds
 * come from animateExit. The begin and $default variants forward to those two methods. The
 * argument helpers merge values into the fragment's argument bundle, creating one when missing,
 * and backStackEntry reads an entry from that bundle.
 */
package app.util2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.dialog.AnimatedFragment;

import com.helpshift.SupportUser;
import com.sellerex.id.ui.BackStack;
import com.sellerex.id.ui.BaseFragment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;

public class FragmentUtilsKt {

    // Reads the static "sharedElements" field declared on the fragment class, if there is one.
    public static final Set<Integer> sharedElements(Class<? extends BaseFragment> fragmentClass) {
        // Any Throwable from the reflection, such as IllegalAccessException or a
        // NullPointerException for a non-static field, is rethrown unwrapped through sneakyThrow.
        try {
            Set set;
            try {
                Field declaredField = fragmentClass.getDeclaredField("sharedElements");
                Object value = declaredField.get(null);
                // A value that is not a Set, null included, falls back to the empty set below.
                set = (Set) (value instanceof Set ? value : null);
                if (set == null) {
                    set = Collections.emptySet();
                }
            } catch (NoSuchFieldException e) {
                set = Collections.emptySet();
            }
            return set;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; it only lets the method
            // end without a return value.
            throw sneakyThrow(thrown);
        }
    }

    public static final <T extends Fragment> T addStringArgument(T fragment, String key, String value) {
        // Values are added to any existing arguments rather than replacing them; a key already
        // present is overwritten.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(key, value);
        // Called even when the bundle already existed; androidx throws IllegalStateException here
        // if the fragment's state has already been saved.
        fragment.setArguments(arguments);
        return fragment;
    }

    public static final <T extends Fragment> T addParcelableArgument(T fragment, String key, Parcelable parcelable) {
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putParcelable(key, parcelable);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static final Deferred<Boolean> startTransition(Fragment fragment, BaseFragment.AnimationType animationType,
            boolean reverseAnimation, BaseFragment.TransitionCoordinator transitionCoordinator, Set<Integer> keepVisibleIds) {
        // Stays null unless the fragment is an AnimatedFragment, so a BaseFragment is animated but
        // the caller gets no deferred, and any other fragment is left untouched.
        CompletableDeferred<Boolean> result = null;
        if (fragment instanceof AnimatedFragment) {
            AnimatedFragment animatedFragment = (AnimatedFragment) fragment;
            // Set before the animation starts, so the fragment already has it while animateEnter runs.
            animatedFragment.setKeepVisibleIds(keepVisibleIds);
            // Created incomplete and with no parent job; this same instance is stored on the
            // fragment and returned.
            result = CompletableDeferredKt.CompletableDeferred(null);
            // A transition that is still pending gets cancelled by the new one.
            CompletableDeferred<Boolean> pending = animatedFragment.getPendingResult();
            if (pending != null) {
                pending.cancel(new CancellationException());
            }
            // Stored before animateEnter runs, so the new loader is already in place when the animation
            // starts.
            animatedFragment.setPendingResult(result);
            animatedFragment.animateEnter(animationType, reverseAnimation, transitionCoordinator);
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).animateEnter(animationType, reverseAnimation, transitionCoordinator);
        }
        return result;
    }

    public static final Deferred<Boolean> startSharedTransition(Fragment fragment, BaseFragment.ExitAnimation exitAnimation,
            boolean reverseAnimation, BaseFragment.TransitionCoordinator transitionCoordinator, Set<Integer> keepVisibleIds) {
        // Unlike startTransition, nothing is cancelled or stored on the fragment; the deferred
        // comes straight from animateExit, or is null for a fragment that is not a BaseFragment.
        Deferred<Boolean> result;
        if (fragment instanceof AnimatedFragment) {
            AnimatedFragment animatedFragment = (AnimatedFragment) fragment;
            animatedFragment.setKeepVisibleIds(keepVisibleIds);
            result = animatedFragment.animateExit(exitAnimation, reverseAnimation, transitionCoordinator);
        } else {
            result = fragment instanceof BaseFragment
                    ? ((BaseFragment) fragment).animateExit(exitAnimation, reverseAnimation, transitionCoordinator)
                    : null;
        }
        return result;
    }

    public static final <T extends BackStack.Entry> T backStackEntry(BaseFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // T is unchecked: the caller picks it, and an entry of another type fails with
        // ClassCastException where the result is assigned. Missing arguments or a missing
        // backStackEntry key give null.
        return arguments != null ? (T) arguments.getParcelable("backStackEntry") : null;
    }

    public static final Deferred<Boolean> beginTransition(Fragment fragment, BaseFragment.AnimationType animationType,
            boolean reverseAnimation, BaseFragment.TransitionCoordinator transitionCoordinator, Set keepVisibleIds) {
        return startTransition(fragment, animationType, reverseAnimation, transitionCoordinator, keepVisibleIds);
    }

    public static final Deferred<Boolean> beginSharedTransition(Fragment fragment, BaseFragment.ExitAnimation exitAnimation,
            boolean reverseAnimation, BaseFragment.TransitionCoordinator transitionCoordinator, Set keepVisibleIds) {
        return startSharedTransition(fragment, exitAnimation, reverseAnimation, transitionCoordinator,
                keepVisibleIds);
    }

    // Bit 8 of the mask marks keepVisibleIds as left out, so the empty set is used.
    public static Deferred<Boolean> startTransition$default(Fragment fragment, BaseFragment.AnimationType animationType,
            boolean reverseAnimation, BaseFragment.TransitionCoordinator transitionCoordinator, Set keepVisibleIds, int mask) {
        // For example, a mask of 8 or 12 uses the empty set, while 0 or 4 keeps the given
        // keepVisibleIds; other bits are ignored.
        return startTransition(fragment, animationType, reverseAnimation, transitionCoordinator,
                (mask & 8) != 0 ? Collections.emptySet() : keepVisibleIds);
    }

    // Bit 8 of the mask marks keepVisibleIds as left out, so the empty set is used.
    public static Deferred<Boolean> startSharedTransition$default(Fragment fragment, BaseFragment.ExitAnimation exitAnimation,
            boolean reverseAnimation, BaseFragment.TransitionCoordinator transitionCoordinator, Set keepVisibleIds, int mask) {
        return startSharedTransition(fragment, exitAnimation, reverseAnimation, transitionCoordinator,
                (mask & 8) != 0 ? Collections.emptySet() : keepVisibleIds);
    }

    // Appends the short class name and the identity hash of the object, or "null".
    public static void appendShortClassTag(Object value, StringBuilder builder) {
        if (value == null) {
            builder.append("null");
        } else {
            String simpleName = value.getClass().getSimpleName();
            // getSimpleName is empty for anonymous classes; then the text after the last dot of
            // the full name is used, so app.util2.FragmentUtilsKt$1 becomes FragmentUtilsKt$1.
            if (simpleName.length() <= 0) {
                simpleName = value.getClass().getName();
                int lastIndexOf = simpleName.lastIndexOf('.');
                if (lastIndexOf > 0) {
                    simpleName = simpleName.substring(lastIndexOf + 1);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            // The identity hash ignores any overridden hashCode; a hash of 255 is written as ff.
            builder.append(Integer.toHexString(System.identityHashCode(value)));
        }
    }

    /**
     * Codes without a case, such as 1, 9, 11 and 12, produce text like unknown status code: 1
     * instead of a name.
     */
    public static String statusCodeString(int statusCode) {
        switch (statusCode) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            case 18:
                return "DEAD_CLIENT";
            case 19:
                return "REMOTE_EXCEPTION";
            case 20:
                return "CONNECTION_SUSPENDED_DURING_CALL";
            case 21:
                return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
            case 22:
                return "RECONNECTION_TIMED_OUT";
            default:
                return "unknown status code: " + statusCode;
        }
    }

    public static boolean hasValue(SupportUser data) {
        if (data == null) {
            return false;
        }
        // True when the identifier or the e-mail is not empty. Null data never counts as having a value.
        return !TextUtils.isEmpty(data.identifier) || !TextUtils.isEmpty(data.email);
    }

    public static final int withAlpha(int color, float alpha) {
        // Keeps red, green and blue and replaces the alpha with alpha scaled to 0 to 255 and
        // rounded, so 0.5 gives 128; alpha should stay within 0 to 1 for the result to fit.
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked ones included, is thrown
     * without being declared or wrapped; the RuntimeException return type lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
