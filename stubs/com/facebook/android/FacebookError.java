// Stand-in for the Facebook SDK's service error (not available here); only its type is used.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
