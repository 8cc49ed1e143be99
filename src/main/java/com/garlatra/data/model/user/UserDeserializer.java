package com.garlatra.data.model.user;

import com.crashlytics.android.Crashlytics;
import com.garlatra.helpers.utility.TimeUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserDeserializer is applied as a Type Adapter that deserialzes to a User Object.
 */
public class UserDeserializer implements JsonDeserializer<User> {

    @Override
    public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonUser = (JsonObject) json;
        
        User user = new User();
        user.setId                     (jsonUser.get("id").getAsInt());
        user.setFirstName              (jsonUser.get("first_name").getAsString());
        user.setLastName               (jsonUser.get("last_name").getAsString());
        user.setUsername               (jsonUser.get("username").getAsString());
        user.setEmail                  (jsonUser.get("email").getAsString());

        JsonArray roles = null;
        if(jsonUser.get("roles") == JsonNull.INSTANCE){
            user.setRoles(null);
        }else {
            roles = jsonUser.getAsJsonArray("roles");
            RealmList<Role>  roleList = createOrInsertValuesInRealm( //Inserts roles if not found on DB
                    roles, Role.class, "mRole", String.class);
            user.setRoles(roleList);
        }
        user.setWhichFaith             (jsonUser.get("which_faith").getAsString());
        user.setIsOfFaith              (jsonUser.get("is_of_faith").getAsString());
        user.setFaithEngagement        (getAsIntSafe(jsonUser, "faith_engagement", 1));

        int gmtOffset=TimeUtils.currentTimezoneOffset();
        int dsOffset=0;
        if(TimeZone.getDefault().inDaylightTime(new Date())){
            dsOffset=3600000;
        }
        String timezoneString = String.format(Locale.ENGLISH, "%d",TimeUnit.HOURS.convert(gmtOffset-dsOffset, TimeUnit.MILLISECONDS));

        user.setUserTimezone           (getAsStringSafe(jsonUser, "user_timezone", timezoneString));
        user.setBibleFormat            (getJsonObjectAsJSONObject(jsonUser, "bible_format"));
        user.setBibleBookmark          (getJsonObjectAsJSONObject(jsonUser, "bible_bookmark"));

        JsonArray favoritechurches = null;
        if(jsonUser.get("simplefavorites") == JsonNull.INSTANCE){
            user.setFavoriteChurches(null);
        }else {
            favoritechurches = jsonUser.getAsJsonArray("simplefavorites");
            RealmList<Church> favoriteIdList = createOrInsertValuesInRealm( //Inserts church if not found on DB
                    favoritechurches, Church.class, "mId", Integer.class);
            user.setFavoriteChurches(favoriteIdList);
        }

        user.setFavoriteChurchesStatus(getJsonObjectAsJSONObject(jsonUser, "simplefavorites_status"));

        user.setInspirationGroup       (getJsonObjectAsJSONObject(jsonUser, "user_inspiration"));

        return user;
    }

    private int getAsIntSafe(JsonObject jsonObject, String key, int defaultValue){
        JsonElement obj = jsonObject.get(key);
        return isJsonElementNull(obj) || obj.getAsString().equals("") ? defaultValue : obj.getAsInt();
    }

    private String getAsStringSafe(JsonObject jsonObject, String key, String defaultValue){
        JsonElement obj = jsonObject.get(key);
        return isJsonElementNull(obj) ? defaultValue : obj.getAsString();
    }

    private boolean isJsonElementNull(JsonElement jsonElement){
        return jsonElement == null || jsonElement == JsonNull.INSTANCE;
    }

    private JSONObject getJsonObjectAsJSONObject (JsonObject json, String key){
        JSONObject jsonObject = null;
        if(json.get(key) == null || json.get(key) == JsonNull.INSTANCE) {
            jsonObject = null;
        }else{
            try {
                json = json.getAsJsonObject(key);
                jsonObject = new JSONObject(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        return jsonObject;
    }

    //Inserts each value of the array in the DB if not found there, then returns the distinct DB objects matching the values
    private <T extends RealmModel> RealmList<T> createOrInsertValuesInRealm(
            JsonArray jsonContainingValuesToBeInserted, Class<T> clazz, String dbColumn, Class<?> varType) {

        if(varType != String.class && varType != Integer.class){throw new RuntimeException("Unsupported variable type " +  varType.getSimpleName());}

        RealmList<T> list = new RealmList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<T> query = realm.where(clazz);

        boolean firstValueAdded = false;

        realm.beginTransaction();
        for(JsonElement object : jsonContainingValuesToBeInserted) {

            if(object.equals(JsonNull.INSTANCE)){break;}
            if(String.class.isAssignableFrom(varType)) {
                String value = object.getAsString();

                T foundObjectInRealm = realm.where(clazz).equalTo(dbColumn, value).findFirst();
                if (foundObjectInRealm == null) {
                    try {
                        Constructor<T> constructor = clazz.getDeclaredConstructor(varType);
                        realm.copyToRealm(constructor.newInstance(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (firstValueAdded) {
                    query.or().equalTo(dbColumn, value);
                } else {
                    query.equalTo(dbColumn, value);
                    firstValueAdded = true;
                }
            }else if (Integer.class.isAssignableFrom(varType)) {
                Integer value = object.getAsInt();
                T foundObjectInRealm = realm.where(clazz).equalTo(dbColumn, value).findFirst();
                if (foundObjectInRealm == null) {
                    try {
                        Constructor<T> constructor = clazz.getDeclaredConstructor(varType);
                        constructor.setAccessible(true);
                        realm.copyToRealm(constructor.newInstance(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (firstValueAdded) {
                    query.or().equalTo(dbColumn, value);
                } else {
                    query.equalTo(dbColumn, value);
                    firstValueAdded = true;
                }
            }
        }
        realm.commitTransaction();

        // No values means no condition, and a query without one would match every stored object
        if (!firstValueAdded) {
            realm.close();
            return list;
        }

        // Now query for the objects inserted and return it
        RealmResults<T> realmValues = query.distinct(dbColumn);

        for (T object : realmValues) {
            list.add(object);
        }
        // The objects stay valid while the caller holds its own instance (see User.updateCurrentUserForResponseString).
        realm.close();

        return list;
    }
}
