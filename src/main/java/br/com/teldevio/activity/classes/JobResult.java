/*
 * Holds a filter string and a list of JobClass entries; the no-argument constructor leaves both
 * null until the setters run.
 */
package br.com.teldevio.activity.classes;

import java.util.List;

public class JobResult {

    String filter;

    List<JobClass> list;

    public JobResult() {}


    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public List<JobClass> getList() {
        return list;
    }

    public void setList(List<JobClass> list) {
        this.list = list;
    }
}
