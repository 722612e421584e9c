/*
 * Holds the code and message of an API call's result, mapped to the JSON properties "resultCode"
 * and "resultMessage". The short-based constructor turns a numeric code into an ApiResultCode
 * through EnumUtil.parseEnum and then passes it to the main constructor.
 */
package syvino.services.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.api.ApiResultCode;
import syvino.framework.utils.EnumUtil;

/**
 * Summary of the result from an api call.
 */
public final class ApiResultSummary
{
    /**
     * Starts as UNKNOWN, so a code is set even before any constructor runs.
     */
    @JsonProperty("resultCode")
    private ApiResultCode code = ApiResultCode.UNKNOWN;
    public final ApiResultCode getCode() {
        return this.code;
    }
    public final void setCode(ApiResultCode code) {
        this.code = code;
    }

    /**
     * The result message. The getter never returns null.
     */
    @JsonProperty("resultMessage")
    private String message;
    public final String getMessage() {
        return this.message == null ? "" : this.message;
    }
    public final void setMessage(String message) {
        this.message = message;
    }

    public ApiResultSummary(ApiResultCode resultCode, String message) {
        this.code = resultCode;
        this.message = message;
    }

    /**
     * Builds a summary with an UNKNOWN code and an empty message.
     */
    public ApiResultSummary() {
        this(ApiResultCode.UNKNOWN, "");
    }

    public ApiResultSummary(short resultCode, String message) {
        this(EnumUtil.parseEnum(ApiResultCode.class, resultCode), message);
    }
}
