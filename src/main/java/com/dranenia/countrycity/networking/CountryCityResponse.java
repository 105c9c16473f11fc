package com.dranenia.countrycity.networking;

import com.dranenia.countrycity.Utilities.UtilitiesGame;

import java.io.Serializable;

/**
 * One HTTP answer, sent to the receivers of "HttpResponseIntent" as the extra "CountryCityResponse".
 */
public class CountryCityResponse implements Serializable
{
    /** The body of the answer, a JSON object. */
    public String response;

    /** The kind of call that was made, e.g. "HTTP_TYPE_NAME". */
    public String type;

    /** The category the call was made for, or null when the call has none. */
    public UtilitiesGame.Categories category;
}
