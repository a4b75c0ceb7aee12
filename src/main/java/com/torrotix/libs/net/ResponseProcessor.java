package com.torrotix.libs.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Used only when a request in Repository is given one. It then decides whether 400, 404 and 500
 * are accepted, and whether the body counts as success.
 */
public abstract class ResponseProcessor {

    // Valida que el objeto pueda ser analizado
    public abstract boolean validation(JsonElement jsonElement);

    // Si es objeto simple encuentra y lo construye si no es pasa null
    public abstract JsonObject findObj(JsonElement jsonElement);

    // Si es un arreglo simple encuentra y lo construye si no se pasa null
    public abstract JsonArray findArray(JsonElement jsonElement);

    // Si se debe procesar la respuesta del servicio envia un true
    public abstract boolean findSuccess(JsonElement jsonElement);

    // Descripción del error en caso tal que se presente uno general y no se procese la respuesta
    public abstract String errorMessage(JsonElement jsonElement);

    // Código del error en caso tal que se presente uno general y no se procese la respuesta
    public abstract String errorCode(JsonElement jsonElement);

    // indica si un código 400 se acepta como respuesta válida
    public abstract boolean is400Valid();

    // indica si un código 404 se acepta como respuesta válida
    public abstract boolean is404Valid();

    // indica si un código 500 se acepta como respuesta válida
    public abstract boolean is500Valid();

}
