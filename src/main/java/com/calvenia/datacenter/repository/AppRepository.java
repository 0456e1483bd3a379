/*
 * Declares only a static instance field, which nothing in this class assigns.
 */
package com.calvenia.datacenter.repository;

public class AppRepository extends BaseRepository {

    public static AppRepository instance;
}
