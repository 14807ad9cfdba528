// Stand-in for the iflytek speech SDK's SpeechError: the error a text completes with when its speech was stopped.
package com.iflytek.cloud;

public class SpeechError {
}
