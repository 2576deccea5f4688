package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

/**
 * Holds the callback type of the app's asynchronous loads.
 */
class DatabaseService {
    /** onSuccess gets the loaded value; onFailure a title and a message of what went wrong. */
    interface ResultHandler<T> {
        fun onSuccess(data: T)
        fun onFailure(titleMessage: String, message: String)
    }
}
