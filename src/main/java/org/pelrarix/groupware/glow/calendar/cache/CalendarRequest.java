/*
 * Describes one queued calendar operation. Each constructor sets the request type and the single
 * payload that type uses, leaving every other field null, so a getter for another kind of payload
 * returns null.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.io.Reader;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;

// represents one calendar request
class CalendarRequest {

  /**
   * ONLINE_REQUEST and OFFLINE_REQUEST carry no payload; no constructor here produces
   * ILLEGAL_REQUEST.
   */
  public enum RequestType {
    FETCH_REQUEST, // load data
    ADD_REQUEST, // add item
    DEL_REQUEST, // delete item
    MODIFY_REQUEST, // update item
    IMPORT_REQUEST, // import calendar data from supplied Reader into calendar
    ONLINE_REQUEST,
    OFFLINE_REQUEST,
    ILLEGAL_REQUEST
  }

  private final RequestType _requestType;

  private CalendarQuery _query;

  private RequestFetchListener _listener;

  private CalendarItem _calItem;

  private IDCalendarItem _idItem;

  private Reader _reader;

  /**
   * A fetch carries the query and the listener that receives its results; neither is checked for
   * null.
   */
  public CalendarRequest(CalendarQuery query, RequestFetchListener listener) {
    _query = null;
    _listener = null;
    _calItem = null;
    _idItem = null;
    _reader = null;
    this._requestType = RequestType.FETCH_REQUEST;
    this._query = query;
    this._listener = listener;
  }

  /**
   * Any type other than add or modify is rejected before anything is stored; deletes go through
   * the IDCalendarItem constructor instead.
   */
  public CalendarRequest(RequestType requestType, CalendarItem calItem) 
      throws IllegalArgumentException {
    _query = null;
    _listener = null;
    _calItem = null;
    _idItem = null;
    _reader = null;
    if (requestType != RequestType.ADD_REQUEST 
        && requestType != RequestType.MODIFY_REQUEST) {
      throw new IllegalArgumentException("request type should be add or modify");
    }
    this._requestType = requestType;
    this._calItem = calItem;
  }

  public CalendarRequest(Reader reader) {
    _query = null;
    _listener = null;
    _calItem = null;
    _idItem = null;
    _reader = null;
    this._requestType = RequestType.IMPORT_REQUEST;
    this._reader = reader;
  }

  public CalendarRequest(IDCalendarItem idItem) {
    _query = null;
    _listener = null;
    _calItem = null;
    _idItem = null;
    _reader = null;
    this._requestType = RequestType.DEL_REQUEST;
    this._idItem = idItem; 
  }

  /**
   * Only the two mode-switch types are accepted here; any other type throws.
   */
  CalendarRequest(RequestType requestType) throws IllegalArgumentException {
    _query = null;
    _listener = null;
    _calItem = null;
    _idItem = null;
    _reader = null;
    switch (requestType){
    case ONLINE_REQUEST:
    case OFFLINE_REQUEST:
      this._requestType = requestType;
      break;

    default:
      throw new IllegalArgumentException("request type should be online or offline"); 
    }
  }

  public RequestType getRequestType() {
    return _requestType;
  }

  public CalendarQuery getCalendarQuery() {
    return _query;
  }

  public RequestFetchListener getListener() {
    return _listener;
  }

  public CalendarItem getCalendarItem() {
    return _calItem;
  }

  public IDCalendarItem getIDCalendarItem() {
    return _idItem;
  }

  public Reader getReader() {
    return _reader;
  }
}
