package com.android.internal.telephony;

/**
 * Stand-in for the hidden platform interface, declared as apps used to ship it so that
 * CallMethodActivity compiles: only the two members it calls. On a phone (and under Robolectric)
 * the platform's own ITelephony is the one loaded.
 */
public interface ITelephony {

	void silenceRinger();

	boolean answerRingingCall();
}
