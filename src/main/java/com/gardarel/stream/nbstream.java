/*
 * Declares an empty public class with no fields or methods.
 */
package com.gardarel.stream;

public class nbstream {
}
