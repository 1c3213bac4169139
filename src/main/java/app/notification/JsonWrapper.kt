package app.notification

import com.sellerex.id.util.JsonKey
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wraps a JSON object that may be null and reads typed values by key. It returns a default (false,
 * 0, or null) when the object is absent, the key is missing, or the value is JSON null or of
 * another type. Numeric reads accept only Int or Long values.
 */
public class JsonWrapper(json: JSONObject?) {
   public final val json: JSONObject?

   init {
      this.json = json
   }

   public fun getBoolean(key: JsonKey): Boolean {
      val json: JSONObject? = this.json
      if (json != null) {
         var value: Any? = json.opt(key.key)
         // JSON null is turned into Kotlin null, so the cast below fails and the default applies.
         if (value == null || value == JSONObject.NULL) {
            value = null
         }

         val flag: Boolean? = value as? Boolean
         if (flag != null) {
            return flag
         }
      }

      return false
   }

   public fun getIntList(key: JsonKey): List<Int>? {
      val json: JSONObject? = this.json
      if (json != null) {
         val array: JSONArray? = json.optJSONArray(key.key)
         if (array != null) {
            val list: MutableList<Int> = ArrayList()

            for (index in 0 until array.length()) {
               // getInt throws a JSONException when an element cannot be read as an int, whereas
               // the other readers skip such elements or fall back to a default.
               list.add(array.getInt(index))
            }

            return list
         }
      }

      return null
   }

   public fun getLong(key: JsonKey): Long {
      val json: JSONObject? = this.json
      if (json != null) {
         var value: Any? = json.opt(key.key)
         if (value == null || value == JSONObject.NULL) {
            value = null
         }

         var result: Long? = null
         if (value != null) {
            // Only Int and Long values count. A value such as 1.5 or "5" leaves the result null,
            // so 0 is returned.
            if (value is Int) {
               result = value.toLong()
            } else if (value is Long) {
               result = value
            }
         }

         if (result != null) {
            return result
         }
      }

      return 0L
   }

   public fun getStringList(key: JsonKey): List<String>? {
      val json: JSONObject? = this.json
      if (json != null) {
         val array: JSONArray? = json.optJSONArray(key.key)
         if (array != null) {
            val list: MutableList<String> = ArrayList()

            for (index in 0 until array.length()) {
               var item: Any? = array.opt(index)
               if (item == null || item == JSONObject.NULL) {
                  item = null
               }

               val text: String? = item as? String
               // Non-string elements, nulls included, are skipped, so the list can be shorter than
               // the array.
               if (text != null) {
                  list.add(text)
               }
            }

            return list
         }
      }

      return null
   }

   public fun getLongWithParts(key: JsonKey, vararg parts: String): Long? {
      val json: JSONObject? = this.json
      var result: Long? = null
      if (json != null) {
         var name: String = key.key
         // Parts are appended to the key name, separated by underscores
         if (parts.isNotEmpty()) {
            // For example, a key named score with the parts "a" and "b" reads "score_a_b".
            name = name + '_' + parts.joinToString("_")
         }

         var value: Any? = json.opt(name)
         if (value == null || value == JSONObject.NULL) {
            value = null
         }

         if (value != null) {
            if (value is Int) {
               result = value.toLong()
            } else if (value is Long) {
               result = value
            }
         }
      }

      return result
   }

   public override fun toString(): String {
      // When the wrapped object is null this returns "null", since toString is called on a
      // nullable receiver.
      return this.json.toString()
   }
}
