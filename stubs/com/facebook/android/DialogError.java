// Stand-in for the Facebook SDK's dialog error (not available here); only its type is used.
package com.facebook.android;

public class DialogError extends Throwable {
}
