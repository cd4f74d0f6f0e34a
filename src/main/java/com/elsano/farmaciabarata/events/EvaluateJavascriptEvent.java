package com.elsano.farmaciabarata.events;

/** A script for MainActivity to evaluate in the page. */
public class EvaluateJavascriptEvent {
    public final String jsToEvaluate;

    public EvaluateJavascriptEvent(String jsToEvaluate) {
        this.jsToEvaluate = jsToEvaluate;
    }
}
