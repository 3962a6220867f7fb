package com.soltario.paging;

import java.util.List;

/**
 * One page of results together with the total count of matches.
 */
public class PagingResults<T> {

    /**
     * Counts every match of the query, so it can exceed the number of entries in results.
     */
    private int totalCount;

    private List<T> results;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

}
