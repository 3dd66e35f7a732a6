/*
 * Retrofit endpoints that read a station's data by station id: details, channels, layout, ads,
 * schedule and topic of the day. By their own ids, they also fetch a topic's chat messages and a
 * stream's tracks or live track.
 */
package com.fenvitor.playerlibrary.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ChatMessage;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface StationsApi {
  @GET("stations/{id}")
  Observable<Station> getStation(@Path("id") String id);

  @GET("stations/{id}/channels")
  Observable<List<Channel>> getStationChannels(@Path("id") String id);

  /**
   * The layout comes back as an untyped Jackson tree for the caller to interpret.
   */
  @GET("stations/{id}/layout")
  Observable<JsonNode> getStationLayout(@Path("id") String id);

  @GET("stations/{id}/ads")
  Observable<StationAdConfig> getStationAds(@Path("id") String id);

  @GET("stations/{id}/schedule")
  Observable<List<ProgramSchedule>> getStationSchedule(@Path("id") String id);

  @GET("stations/{id}/topic")
  Observable<ChatTopic> getTopicOfDay(@Path("id") String id);

  /**
   * Takes a topic id, such as the one getTopicOfDay returns, not a station id.
   */
  @GET("topics/{id}/messages")
  Observable<List<ChatMessage>> getTopicMessages(@Path("id") String topicId);

  /**
   * These two take a stream id; the live call returns a single track rather than a list.
   */
  @GET("streams/{id}/tracks")
  Observable<List<MusicTrack>> getStreamTracks(@Path("id") String streamId);

  @GET("streams/{id}/tracks/live")
  Observable<MusicTrack> getStreamLiveTrack(@Path("id") String streamId);
}
