/*
 * Turns a completed HTTP transaction into a typed response and passes it to a success or error
 * hook. validate builds the response through createResponse, which checks the transaction and, if
 * a processor is given, parses and checks the JSON body, then calls one of the abstract factories
 * that subclasses implement.
 */
package com.torrotix.libs.net.repository.responses;

import com.torrotix.libs.net.ResponseProcessor;
import com.torrotix.libs.net.http_client.HttpTransaction;
import com.torrotix.libs.net.parser.Parser;
import com.google.gson.JsonElement;

public abstract class RepositoryResponseFlow<T extends RepositoryResponse> {
    /**
     * Stays null until validate runs, and each call replaces it.
     */
    private T response;

    public final void validate(HttpTransaction httpTransaction, ResponseProcessor responseProcessor) {
        response = createResponse(httpTransaction, responseProcessor);
        // The hook follows whatever isError value the subclass factory set.
        if (response.isError) onError(response);
        else onSuccess(response);
    }

    private T createResponse(HttpTransaction httpTransaction, ResponseProcessor responseProcessor) {
        if (!httpTransaction.validate(responseProcessor)) {
            String errorMessage = "Invalid HttpCode";
            // Only on a connection error is the response text (the error's message) appended.
            if (httpTransaction.httpResponseCode == HttpTransaction.ERROR_CODE_DISCONNECTION)
                errorMessage += ": "+ httpTransaction.response;
            String errorCode = "error.invalid_http_code";
            return createError(httpTransaction, errorMessage, errorCode);
        }

        // With no processor the body is never parsed, and the one-argument createSuccess is used.
        if (responseProcessor != null) {
            JsonElement json;
            try {
                json = Parser.parse(httpTransaction.response);
            }
            catch (Exception e) {
                String errorMessage = "Parser error";
                String errorCode = "error.invalid_json";
                return createError(httpTransaction, errorMessage, errorCode);
            }
            // JSON that parses can still be an error, with the message and code read from it by
            // the processor.
            if (!responseProcessor.validation(json)) {
                String errorMessage = responseProcessor.errorMessage(json);
                String errorCode = responseProcessor.errorCode(json);
                return createError(httpTransaction, errorMessage, errorCode);
            }
            return createSuccess(httpTransaction, responseProcessor, json);
        }
        else return createSuccess(httpTransaction);
    }

    public abstract T createSuccess(HttpTransaction httpTransaction);
    public abstract T createSuccess(HttpTransaction httpTransaction, ResponseProcessor responseProcessor, JsonElement json);
    public abstract T createError(HttpTransaction httpTransaction, String errorMessage, String errorCode);

    /**
     * Both hooks do nothing by default, so subclasses override only the ones they need.
     */
    public void onSuccess(T response){}
    public void onError(T response){}

    public T getResponse() {
        return response;
    }

}
