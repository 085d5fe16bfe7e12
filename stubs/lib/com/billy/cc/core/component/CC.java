// Stand-in for the CC component bus (com.billy.cc), which no registry serves: an in-process bus.
// Components are registered by the app (com.zenlelix.rocket.application.App), each under its
// name; a call goes to the component named, with an action name, a context and params. A
// component answers at once or later (onCall returns true, then CC.sendCCResult with the call's
// id). A synchronous call waits for a later answer up to its timeout; an asynchronous call hands
// the answer to its callback, on the main thread when asked.
package com.billy.cc.core.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CC {
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> RUNNING = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final long TIMEOUT_MS = 2000;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;
    private final String callId;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile CCResult result;
    private IComponentCallback callback;
    private boolean callbackOnMainThread;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context;
        params = builder.params;
        callId = componentName + ":" + actionName + ":" + IDS.incrementAndGet();
    }

    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /** Hands the result of the call with this id to its caller; later results of it are dropped. */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = callId == null ? null : RUNNING.remove(callId);
        if (cc != null) {
            cc.finish(result == null ? CCResult.error(CCResult.CODE_ERROR_CALLBACK_NOT_INVOKED, "null result") : result);
        }
    }

    public CCResult call() {
        if (start()) {
            try {
                done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sendCCResult(callId, CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "timeout"));
        }
        return result;
    }

    public String callAsync(IComponentCallback callback) {
        this.callback = callback;
        start();
        return callId;
    }

    public String callAsyncCallbackOnMainThread(IComponentCallback callback) {
        callbackOnMainThread = true;
        return callAsync(callback);
    }

    /** Runs the component; true while the result is still to come. */
    private boolean start() {
        IComponent component = COMPONENTS.get(componentName);
        RUNNING.put(callId, this);
        if (component == null) {
            sendCCResult(callId, CCResult.error(CCResult.CODE_ERROR_NO_COMPONENT_FOUND, "no component " + componentName));
            return false;
        }
        boolean later;
        try {
            later = component.onCall(this);
        } catch (RuntimeException e) {
            Log.e("CC", "component " + componentName + " failed on " + actionName, e);
            sendCCResult(callId, CCResult.error(CCResult.CODE_ERROR_EXCEPTION, e.toString()));
            return false;
        }
        if (!later) {
            sendCCResult(callId, CCResult.error(CCResult.CODE_ERROR_CALLBACK_NOT_INVOKED, "no result sent"));
        }
        return result == null;
    }

    private void finish(CCResult result) {
        this.result = result;
        done.countDown();
        IComponentCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        if (callbackOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(this, result));
        } else {
            callback.onResult(this, result);
        }
    }

    public String getCallId() {
        return callId;
    }

    public String getActionName() {
        return actionName;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key, T defaultValue) {
        return params.containsKey(key) ? (T) params.get(key) : defaultValue;
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params.clear();
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
