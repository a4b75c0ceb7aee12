package com.torrotix.libs.net;

import com.torrotix.libs.net.callbacks.RepositoryCallback;
import com.torrotix.libs.net.callbacks.RepositoryCallbackArray;
import com.torrotix.libs.net.callbacks.RepositoryCallbackObject;
import com.torrotix.libs.net.callbacks.RepositoryCallbackSuccess;
import com.torrotix.libs.net.http_client.HttpClient;
import com.torrotix.libs.net.http_client.HttpClientCallback;
import com.torrotix.libs.net.http_client.HttpTransaction;
import com.torrotix.libs.net.parser.Parser;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Perform the requests to a web service and notify the asynchronous result
 * to another object using the {@link RepositoryCallback} interface.
 * Esta clase provee utilidades comunes para acceder a un web service y manejar los datos
 * en formato JSON.
 *
 * Si se debe recibir un objeto simple usar requestObject
 * Si se debe recibir una lista de objeto simple usar requestArray
 * Para esperar los mensajes del servidor usar requestSuccess
 */
public abstract class Repository {

    /**
     * Usado para servicios que solo responden si se ha realizado la operación.
     * @param httpTransaction es transacción a realizar
     * @param callback es la respuesta procesada
     */
    final protected void requestSuccess(HttpTransaction httpTransaction, final RepositoryCallbackSuccess callback) {
        // Without a processor only 200 and 201 count as success, and the body is never read. Any
        // other code, including a connection error, reaches onError.
        requestSuccess(httpTransaction, null, callback);
    }

    /**
     * Usado para servicios que solo responden si se ha realizado la operación.
     * @param httpTransaction es transacción a realizar
     * @param responseProcessor es procesador para la validacion de respuesta y parseo de datos
     * @param callback es la respuesta procesada
     */
    final protected void requestSuccess(HttpTransaction httpTransaction, final ResponseProcessor responseProcessor,
                                           final RepositoryCallbackSuccess callback) {
        // Clears an earlier cancel so a callback object reused for a new request delivers again. A
        // cancel() made before this call does not carry over to the new request.
        callback.setCancel(false);
        // The result arrives on an OkHttp worker thread. Validation and parsing run there, and
        // only the final callback is posted to the main thread.
        makeRequest(httpTransaction, new HttpClientCallback() {
            @Override
            public void requestCompleted(HttpTransaction httpTransaction) {

                // A connection error leaves the code at -1, which no branch accepts, so it is
                // reported with the same invalid-code key as an HTTP error.
                if (!validateTransaction(httpTransaction, responseProcessor)) {
                    callback.error("Invalid HttpCode",
                            "error.invalid_http_code",
                            httpTransaction);
                    return;
                }

                // With no processor the body is not looked at, so any 200 or 201 reports true.
                if (responseProcessor == null) {
                    callback.success(true, httpTransaction);
                    return;
                }

                // parseContent has already reported the error when it returns null, so returning
                // here avoids a second callback.
                JsonElement jsonRoot = parseContent(httpTransaction, callback);
                if (jsonRoot == null) {
                    return;
                }

                // A 400, 404 or 500 that the processor accepted also ends up here, so its error
                // text comes from the body rather than the status.
                if (responseProcessor.validation(jsonRoot)) {
                    callback.success(responseProcessor.findSuccess(jsonRoot), httpTransaction);
                } else {
                    String errorMessage = responseProcessor.errorMessage(jsonRoot);
                    String errorCode = responseProcessor.errorCode(jsonRoot);
                    callback.error(errorMessage, errorCode, httpTransaction);
                }

            }
        });
    }

    /**
     * Usado para servicios que responden con un objeto.
     * @param httpTransaction es transacción a realizar
     * @param clz es el tipo es el cual se consume el servicio
     * @param callback es la respuesta procesada
     * @param <T> es genérico para la clase respuesta definida en clz
     */
    final protected <T> void requestObject(HttpTransaction httpTransaction, Class<T> clz,
                                                        final RepositoryCallbackObject<T> callback) {
        // Without a processor the whole body is parsed as clz.
        requestObject(httpTransaction, clz, null, callback);
    }

    /**
     * Usado para servicios que responden con un objeto.
     * @param httpTransaction es transacción a realizar
     * @param clz es el tipo es el cual se consume el servicio
     * @param responseProcessor es procesador para la validacion de respuesta y parseo de datos
     * @param callback es la respuesta procesada
     * @param <T> es genérico para la clase respuesta definida en clz
     */
    final protected <T> void requestObject(HttpTransaction httpTransaction, final Class<T> clz,
                                                        final ResponseProcessor responseProcessor,
                                                        final RepositoryCallbackObject<T> callback) {
        callback.setCancel(false);
        makeRequest(httpTransaction, new HttpClientCallback() {
            @Override
            public void requestCompleted(HttpTransaction httpTransaction) {

                if (!validateTransaction(httpTransaction, responseProcessor)) {
                    callback.error("Invalid HttpCode",
                            "error.invalid_http_code",
                            httpTransaction);
                    return;
                }

                if (responseProcessor == null) {
                    // The raw body is handed to the parser whole; no envelope is unwrapped on this
                    // path.
                    callback.success(Parser.parseObject(httpTransaction.response, clz), httpTransaction);
                    return;
                }

                JsonElement jsonRoot = parseContent(httpTransaction, callback);
                if (jsonRoot == null) {
                    return;
                }

                if (responseProcessor.validation(jsonRoot)) {
                    // Only the part chosen by findObj becomes T; the rest of the envelope is
                    // dropped.
                    T o = Parser.parseObject(responseProcessor.findObj(jsonRoot), clz);
                    callback.success(o, httpTransaction);
                } else {
                    String errorMessage = responseProcessor.errorMessage(jsonRoot);
                    String errorCode = responseProcessor.errorCode(jsonRoot);
                    callback.error(errorMessage, errorCode, httpTransaction);
                }

            }
        });
    }

    /**
     * Usado para servicios que respondan con una lista de objetos
     * @param httpTransaction es transacción a realizar
     * @param clz es el tipo es el cual se consume el servicio
     * @param callback es la respuesta procesada
     * @param <T> es genérico para la clase respuesta definida en clz
     */
    final protected <T> void requestArray(HttpTransaction httpTransaction, Class<T> clz,
                                                       final RepositoryCallbackArray<T> callback) {
        // Without a processor the whole body is parsed as a list of clz.
        requestArray(httpTransaction, clz, null, callback);
    }

    /**
     * Usado para servicios que respondan con una lista de objetos
     * @param httpTransaction es transacción a realizar
     * @param clz es el tipo es el cual se consume el servicio
     * @param responseProcessor es procesador para la validacion de respuesta y parseo de datos
     * @param callback es la respuesta procesada
     * @param <T> es genérico para la clase respuesta definida en clz
     */
    final protected <T> void requestArray(HttpTransaction httpTransaction, final Class<T> clz,
                                                       final ResponseProcessor responseProcessor,
                                                       final RepositoryCallbackArray<T> callback) {
        callback.setCancel(false);
        makeRequest(httpTransaction, new HttpClientCallback() {
            @Override
            public void requestCompleted(HttpTransaction httpTransaction) {

                if (!validateTransaction(httpTransaction, responseProcessor)) {
                    callback.error("Invalid HttpCode",
                            "error.invalid_http_code",
                            httpTransaction);
                    return;
                }

                if (responseProcessor == null) {
                    callback.success(Parser.parseArray(httpTransaction.response, clz), httpTransaction);
                    return;
                }

                JsonElement jsonRoot = parseContent(httpTransaction, callback);
                if (jsonRoot == null) {
                    return;
                }

                if (responseProcessor.validation(jsonRoot)) {
                    // Only the part chosen by findArray becomes the list.
                    ArrayList<T> array = Parser.parseArray(responseProcessor.findArray(jsonRoot), clz);
                    callback.success(array, httpTransaction);
                } else {
                    String errorMessage = responseProcessor.errorMessage(jsonRoot);
                    String errorCode = responseProcessor.errorCode(jsonRoot);
                    callback.error(errorMessage, errorCode, httpTransaction);
                }

            }
        });
    }

    /**
     * Envía la transacción con el cliente HTTP compartido
     * @param httpTransaction objecto que define el consumo del servicio
     * @param callback informa la respuesta del servicio
     * @return la misma transacción enviada
     */
    private HttpTransaction makeRequest(HttpTransaction httpTransaction, HttpClientCallback callback) {
        // Every repository shares the one HttpClient. The two-argument request always takes the
        // OkHttp queue path, never the AsyncTask one.
        HttpClient client = HttpClient.getInstance();
        client.request(httpTransaction, callback);
        return httpTransaction;
    }

    /**
     * Valida el código HTTP de la respuesta del servicio
     * @param httpTransaction objeto que contiene la respuesta del servicio
     * @param responseProcessor decide si los códigos 400, 404 y 500 se aceptan
     * @return {@code true} si el código de respuesta se acepta como válido
     */
    private boolean validateTransaction(HttpTransaction httpTransaction, ResponseProcessor responseProcessor) {
        // Both paths accept 200 and 201. Only a processor can widen that to 400, 404 or 500. Other
        // 2xx codes such as 204 are refused.
        if (responseProcessor == null) {
            return httpTransaction.validResponse();
        }

        switch (httpTransaction.httpResponseCode) {
            case 200:
            case 201:
                return true;
            case 400:
                return responseProcessor.is400Valid();
            case 404:
                return responseProcessor.is404Valid();
            case 500:
                return responseProcessor.is500Valid();
            default:
                return false;
        }
    }

    /**
     * Returns null after reporting "error.invalid_json" whenever the parser throws, so callers
     * only need a null check.
     */
    private JsonElement parseContent(HttpTransaction httpTransaction, RepositoryCallback callback) {
        try {
            JsonElement jsonRoot = Parser.parse(httpTransaction.response);
            return jsonRoot;
        } catch (Exception e) {
            callback.error("Parser error",
                    "error.invalid_json",
                    httpTransaction);
            return null;
        }
    }
}
