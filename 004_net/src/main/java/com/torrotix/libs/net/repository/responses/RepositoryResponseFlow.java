/*
 * Turns a finished HTTP exchange into a typed result and passes it to one of two hooks. validate
 * builds the result through createResponse, stores it, then calls onError or onSuccess according
 * to its isError flag. Subclasses supply the three factory methods that build the concrete
 * response type for the success and error cases. The stored result stays readable through
 * getResponse after validate returns.
 */
package com.torrotix.libs.net.repository.responses;

import com.torrotix.libs.net.ResponseProcessor;
import com.torrotix.libs.net.http_client.HttpTransaction;
import com.torrotix.libs.net.parser.Parser;
import com.google.gson.JsonElement;

public abstract class RepositoryResponseFlow<T extends RepositoryResponse> {

    private T response;

    public RepositoryResponseFlow() {
    }

    public final void validate(HttpTransaction httpTransaction, ResponseProcessor responseProcessor)
    {
        // The field is assigned before either hook runs, so calling getResponse from inside
        // onError or onSuccess already returns this call's result.
        response = createResponse(httpTransaction, responseProcessor);
        if (response.isError) onError(response);
        else onSuccess(response);
    }

    private T createResponse(HttpTransaction httpTransaction, ResponseProcessor responseProcessor)
    {
        String error;
        String errorCode;
        if (!httpTransaction.validate(responseProcessor))
        {
            errorCode = "error";
            // A response code of -1 is read as no connection and any other failed transaction
            // check as a bad HTTP code, so errorCode ends up as "error.no_connection" or
            // "error.invalid_http_code".
            if (httpTransaction.httpResponseCode == -1)
            {
                error = responseProcessor == null ? "No internet connection" : responseProcessor.disconnectionMessage();
                errorCode += ".no_connection";
            } else {
                error = "Invalid HttpCode";
                errorCode += ".invalid_http_code";
            }
            return createError(httpTransaction, error, errorCode);
        } else if (responseProcessor != null) {
            JsonElement response;
            try
            {
                response = Parser.parse(httpTransaction.response);
            } catch (Exception ex)
            {
                // Any exception from parsing becomes an error result, and the processor's own
                // validation is skipped.
                return createError(httpTransaction, "Parser error", "error.invalid_json");
            }

            if (!responseProcessor.validation(response))
            {
                error = responseProcessor.errorMessage(response);
                errorCode = responseProcessor.errorCode(response);
                return createError(httpTransaction, error, errorCode);
            } else {
                return createSuccess(httpTransaction, responseProcessor, response);
            }
        } else {
            // With no processor the body is never parsed, so success rests only on the
            // transaction's own check.
            return createSuccess(httpTransaction);
        }
    }

    public void onError(T response)
    {

    }

    public void onSuccess(T response)
    {

    }

    public abstract T createSuccess(HttpTransaction httpTransaction, ResponseProcessor responseProcessor, JsonElement root);
    public abstract T createSuccess(HttpTransaction httpTransaction);
    public abstract T createError(HttpTransaction httpTransaction, String message, String code);

    public T getResponse()
    {
        return response;
    }
}
