package com.garlatra.data.model.user;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UserSerializer implements JsonSerializer<User> {
    @Override
    public JsonElement serialize(User src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObj = new JsonObject();

        // Password or Facebook Id if present
        if (src.password != null) {
            jsonObj.addProperty("password", src.password);
        } else if (src.fb_id != null) {
            jsonObj.addProperty("fb_id", src.fb_id);
        }

        jsonObj.addProperty("first_name", src.getFirstName());
        jsonObj.addProperty("last_name", src.getLastName());
        jsonObj.addProperty("username", src.getUsername());
        jsonObj.addProperty("email", src.getEmail());

        // Add roles if present
        if(src.getRoles() != null){
            JsonArray roleArray = new JsonArray();
            for(Role role : src.getRoles()){
                roleArray.add(role.getRole());
            }
            jsonObj.add("roles", roleArray);
        }
        jsonObj.addProperty("which_faith", src.getWhichFaith());
        jsonObj.addProperty("is_of_faith", src.getIsOfFaith());
        jsonObj.addProperty("faith_engagement", src.getFaithEngagement());
        jsonObj.addProperty("user_timezone", src.getUserTimezone());

        // Bible format if present
        if (src.getBibleFormat() != null) {
            Gson gson = new Gson();
            JsonObject bibleFormat = gson.fromJson(src.getBibleFormat().toString(), JsonObject.class);
            jsonObj.add("bible_format", bibleFormat);
        }

        // Bible bookmark if present
        if (src.getBibleBookmark() != null) {
            Gson gson = new Gson();
            JsonObject bibleBookmark = gson.fromJson(src.getBibleBookmark().toString(), JsonObject.class);
            jsonObj.add("bible_bookmark", bibleBookmark);
        }

        // Favorite churches if present
        if(src.getFavoriteChurches() != null){
            JsonArray favoriteArray = new JsonArray();
            for(Church val : src.getFavoriteChurches()){
                favoriteArray.add(val.getId());
            }
            jsonObj.add("simplefavorites", favoriteArray);
        }

        if(src.getFavoriteChurchesStatus() != null){
            Gson gson = new Gson();
            JsonObject status = gson.fromJson(src.getFavoriteChurchesStatus().toString(), JsonObject.class);
            jsonObj.add("simplefavorites_status", status);
        }

        if(src.getInspirationGroup() != null){
            Gson gson = new Gson();
            JsonObject inspiration = gson.fromJson(src.getInspirationGroup().toString(), JsonObject.class);
            jsonObj.add("user_inspiration", inspiration);
        }

        return jsonObj;
    }
}
