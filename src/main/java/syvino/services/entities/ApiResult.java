package syvino.services.entities;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import syvino.entities.api.ApiResultCode;
import syvino.entities.api.Update;
import syvino.entities.io.EntitiesSerializationManager;
import syvino.framework.entities.BaseApiResult;
import syvino.framework.io.JsonSerializer;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The response envelope of every service call:
 * {"resultCode": 0, "resultMessage": "", "data": payload, "updates": {"updateKey": update}}.
 * The payload is read as the proxy's response type; updates are read as the type registered for
 * their key, and keys without a registered type are skipped.
 */
public final class ApiResult<T> extends BaseApiResult<T> {
    private final short resultCode;
    private final ApiResultSummary summary;
    private final Map<String, Update> updates = new HashMap<String, Update>();

    public ApiResult(IProductContextProvider contextProvider, IBaseServiceProxy serviceProxy, String jsonValue) throws JSONException {
        // An empty or malformed body is not a result; the JSONException fails the request.
        final EntitiesSerializationManager manager = EntitiesSerializationManager.getInstance();
        final JsonNode root = JsonSerializer.toJsonNode(jsonValue, manager);
        if (root == null || !root.isObject())
            throw new JSONException("Not an API result.");

        this.resultCode = (short)root.path("resultCode").asInt(ApiResultCode.UNKNOWN.getValue());
        this.summary = new ApiResultSummary(this.resultCode, root.path("resultMessage").asText(""));

        // Proxies without a response type expect no payload.
        final TypeReference<?> typeOfResponse = serviceProxy == null ? null : serviceProxy.getTypeOfResponse();
        if (typeOfResponse != null)
            this.data = JsonSerializer.fromJsonNode(root.get("data"), typeOfResponse, manager);

        final JsonNode updatesNode = root.get("updates");
        if (updatesNode != null && updatesNode.isObject()) {
            final Iterator<Map.Entry<String, JsonNode>> fields = updatesNode.fields();
            while (fields.hasNext()) {
                final Map.Entry<String, JsonNode> field = fields.next();
                final TypeReference<?> updateType = manager.getTypeFromUpdateKey(field.getKey());
                if (updateType != null) {
                    final Update update = JsonSerializer.fromJsonNode(field.getValue(), updateType, manager);
                    if (update != null)
                        this.updates.put(field.getKey(), update);
                }
            }
        }
    }

    public final Map<String, Update> getUpdates() {
        return this.updates;
    }

    @Override
    public final boolean isSuccess() {
        return ApiResultCode.SUCCESS == this.summary.getCode();
    }

    @Override
    public final boolean isAuthFailure() {
        return ApiResultCode.INVALID_SESSION == this.summary.getCode()
                || ApiResultCode.AUTHENTICATION_FAILURE == this.summary.getCode();
    }

    @Override
    public final short getResultCode() {
        return this.resultCode;
    }

    @Override
    public final String getMessageSummary() {
        return this.summary.getMessage();
    }
}
