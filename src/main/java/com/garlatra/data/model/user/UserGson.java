/*
 * Builds a Gson with a custom serializer and deserializer registered for User, so every User goes
 * through them while other types use Gson's defaults.
 */
package com.garlatra.data.model.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that reads and writes User through UserDeserializer and UserSerializer.
 */
public class UserGson {

    public static Gson build() {
        return new GsonBuilder()
                .registerTypeAdapter(User.class, new UserSerializer())
                .registerTypeAdapter(User.class, new UserDeserializer())
                .create();
    }
}
