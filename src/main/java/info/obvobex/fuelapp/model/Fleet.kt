/*
 * Builds one Fleet per key of a JSON object, taking the key as id and the entry's name and color
 * strings.
 */
package info.obvobex.fuelapp.model

import org.json.JSONObject

class Fleet(var id:String, var name:String, var color:String) {
    companion object{
        fun getFleets(json: JSONObject):List<Fleet>{
            return json.keys().asSequence().map { id -> val fleetJson=json.getJSONObject(id); Fleet(id, fleetJson.getString("name"), fleetJson.getString("color")) }.toList()
        }
    }

   }
