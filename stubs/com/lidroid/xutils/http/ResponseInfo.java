// Replaces xUtils 2's ResponseInfo; a replacement written for this build. Callers read nothing from it.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
