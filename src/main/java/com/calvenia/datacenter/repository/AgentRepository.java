/*
 * Lazily creates one AgentRepository on the first getInstance call, and later calls return that
 * same object.
 */
package com.calvenia.datacenter.repository;

public class AgentRepository extends BaseRepository {

    public static AgentRepository instance;

    public static AgentRepository getInstance() {
        if (instance == null) {
            AgentRepository repository = new AgentRepository();

            instance = repository;
        }
        return instance;
    }
}
