/*
 * Drives GameApp under Robolectric as an interactive session. run installs the in-process Play
 * Store, starts the backends and the device, and builds the first activity. It then reads commands
 * line by line from standard input, runs each through command, lets the loopers settle and prints
 * the view tree. The activities deque holds the started activities with the current one on top:
 * followActivities pushes newly started ones and pops finished ones, and every lookup (find,
 * windows, receiver, call) goes to that top. Objects returned by call are kept by class in kept,
 * so a later call on that class reaches them rather than a fresh instance.
 */
package com.sellerex.titan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.robolectric.android.controller.ActivityController;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.sellerex.titan.GameApp;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlinx.coroutines.Deferred;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for ./start: runs GameApp under Robolectric and reads commands from standard
 * input, printing the screen after each (commands: see README.md). Not a test: surefire does not
 * pick it up by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private final Deque<Activity> activities = new ArrayDeque<>();
    private final Map<Class<?>, Object> kept = new HashMap<>();

    @Test
    public void run() throws Exception {
        PlayStore.install(RuntimeEnvironment.getApplication());
        ShadowAlarmManager.setAutoSchedule(true);
        IdBackend.start();
        SupportBackend.start();
        Device.setUp();
        activities.push(Robolectric.buildActivity(GameApp.class).setup().get());
        Engine.installSupport();
        settle(0);
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                if (!command(words[0], rest)) {
                    return;
                }
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            settle(0);
            screen();
        }
    }

    private boolean command(String name, String rest) throws Exception {
        switch (name) {
            case "quit":
                return false;
            case "call":
                call(tokens(rest));
                break;
            case "tap":
                View target = find(rest);
                if (target == null) {
                    System.out.println("error: no view " + rest);
                } else if (target instanceof TextView && ((TextView) target).getText() instanceof Spanned
                        && ((Spanned) ((TextView) target).getText()).getSpans(0, ((TextView) target).length(), ClickableSpan.class).length > 0) {
                    // a touch on a text with a link follows the link
                    ((Spanned) ((TextView) target).getText()).getSpans(0, ((TextView) target).length(), ClickableSpan.class)[0].onClick(target);
                } else {
                    // a touch on a view that takes no clicks goes to the clickable view around it
                    while (!target.isClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    // performClick runs the click listener directly, without the touch events a
                    // finger on a device would send, so touch listeners and pressed states never
                    // see the tap.
                    target.performClick();
                }
                break;
            case "type":
                String[] idAndText = rest.split("\\s+", 2);
                View field = find(idAndText[0]);
                if (!(field instanceof EditText)) {
                    System.out.println("error: no text field " + idAndText[0]);
                } else {
                    ((EditText) field).setText(idAndText.length > 1 ? idAndText[1] : "");
                }
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activities.peek().onBackPressed();
                }
                break;
            case "screen":
                break;
            case "shot":
                shot(rest);
                break;
            case "wait":
                settle(Long.parseLong(rest));
                break;
            default:
                System.out.println("error: unknown command " + name);
        }
        return true;
    }

    /** Lets the UI thread and the background threads run, for ms of the clock at least. */
    private void settle(long ms) throws Exception {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            long left = end - SystemClock.uptimeMillis();
            if (left > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 100)));
            }
            followActivities();
        } while (SystemClock.uptimeMillis() < end);
    }

    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    private int toasts;

    /**
     * Prints the toast that the app showed last, starts the activities that the top one started, and drops
     * (destroys) the ones that finished.
     */
    private void followActivities() throws ClassNotFoundException {
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("device toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Activity top = activities.peek();
        Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            System.out.println("device <- " + Device.started(next));
        } else if (next != null) {
            ComponentName component = next.getComponent();
            Class<? extends Activity> type =
                    Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            controllers.put(controller.get(), controller);
            activities.push(controller.get());
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (activities.size() > 1 && activities.peek().isFinishing()) {
            ActivityController<? extends Activity> finished = controllers.remove(activities.pop());
            if (finished != null) finished.pause().stop().destroy();
        }
    }

    private void call(List<String> words) throws Exception {
        String target = words.get(0);
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        String methodName = target.substring(dot + 1);
        List<String> args = words.subList(1, words.size());
        Method method = null;
        for (Method candidate : type.getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.getParameterCount() == args.size()
                    && (method == null || Modifier.isStatic(candidate.getModifiers()))) {
                method = candidate;
            }
        }
        Field field = method == null && args.isEmpty() ? field(type, methodName) : null;
        if (field != null) {
            System.out.println("=> " + show(field.get(Modifier.isStatic(field.getModifiers()) ? null : receiver(type))));
            return;
        } else if (method == null) {
            System.out.println("error: no method " + methodName + " with " + args.size() + " arguments");
            return;
        }
        Object receiver = Modifier.isStatic(method.getModifiers()) ? null : receiver(type);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Activity.class.isAssignableFrom(types[i]) ? activities.peek() : parse(types[i], args.get(i));
        }
        Object value = method.invoke(receiver, values);
        if (method.getReturnType() != void.class) {
            System.out.println("=> " + show(value));
        }
        if (value != null) {
            kept.put(value.getClass(), value); // a later call on its class goes to it
        }
        if (value instanceof Deferred) {
            Deferred<?> deferred = (Deferred<?>) value;
            deferred.invokeOnCompletion(error -> {
                System.out.println("=> " + (error == null ? show(deferred.getCompleted()) : "failed: " + error));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * A Kotlin object's instance, the current activity of that class, an object in a public field
     * of a current activity, or one kept instance.
     */
    private Object receiver(Class<?> type) throws Exception {
        try {
            Field field = type.getField("INSTANCE");
            if (Modifier.isStatic(field.getModifiers())) {
                return field.get(null);
            }
        } catch (NoSuchFieldException ignored) {
            // not a Kotlin object
        }
        for (Activity activity : activities) {
            if (type.isInstance(activity)) {
                return activity;
            }
        }
        for (Activity activity : activities) {
            for (Field field : activity.getClass().getFields()) {
                if (type.isInstance(field.get(activity))) {
                    return field.get(activity);
                }
            }
        }
        Object instance = kept.get(type);
        if (instance == null) {
            instance = type.getDeclaredConstructor().newInstance();
            kept.put(type, instance);
        }
        return instance;
    }

    /** A public field of that name, or null. */
    private static Field field(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Object parse(Class<?> type, String word) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == byte[].class) {
            return word.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        return word.equals("null") ? null : word;
    }

    private static String show(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
        } else if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        return String.valueOf(value);
    }

    /** Words split at blanks; "double quotes" keep blanks in a word. */
    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The windows on screen, top first: showing dialogs, then the top activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null) {
                roots.add(shown.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activities.peek().getWindow().getDecorView());
        return roots;
    }

    /** The first visible view, top window first, whose id name or text is the given word. */
    private View find(String key) {
        for (View root : windows()) {
            View found = find(root, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(view))
                || (view instanceof TextView && key.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void screen() {
        System.out.println("screen: " + activities.peek().getClass().getName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) {
                System.out.println("dialog:");
            }
            print(roots.get(i), 1);
        }
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        boolean shown = id != null || !text.isEmpty();
        if (shown) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(view.getClass().getSimpleName());
            if (id != null) {
                line.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                line.append(" \"").append(text).append('"');
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), shown ? depth + 1 : depth);
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = windows().get(0);
        // A root that has not been laid out yet has a size of zero, so the shot falls back to 320
        // by 480 pixels rather than the device's screen size.
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
