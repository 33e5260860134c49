/*
 * Callbacks that take imported entity data, either as a stream parser or as a parsed array, and
 * that receive the request and response of accepted or rejected replays and searches.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonStreamParser;

public interface IMessageHandler
{
  void streamImportHandler(JsonStreamParser reader);
  
  void importHandler(JsonArray entityObjects);

  void replayAccepted(JsonObject request, JsonObject response);
  
  void replayRejected(JsonObject request, JsonObject response);
  
  void searchAccepted(JsonObject request, JsonObject response);
  
  void searchRejected(JsonObject request, JsonObject response);
}
