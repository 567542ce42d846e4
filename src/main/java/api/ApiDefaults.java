/*
 * A single shared ApiResult subclass instance, reached through INSTANCE.
 */
package api;

public final class ApiDefaults extends ApiResult {
    public static final ApiDefaults INSTANCE = new ApiDefaults();
}
