package api

/**
 * What every ApiRepository call hands back: a SuccessResult or an ErrorResult, and ApiDefaults
 * while a request is on its way. Open to Java so ApiDefaults can extend it.
 */
abstract class ApiResult
