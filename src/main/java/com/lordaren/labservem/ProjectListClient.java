/*
 * Requests a page of projects from the web service under the "GetProjects" event and turns the
 * returned JSON objects into Project objects. Callers set credentials, proxy, search, start and
 * count, then call invoke. Afterwards either projectList holds the rows or error is set.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class ProjectListClient extends WebserviceClient {

    private List<Project> projectList;

    private String search;  // search text (null means no search filter)
    private int startNum;   // starting record, sent only when > 0
    private int count;      // number of projects to fetch max

    public void setSearch(String search) {
      this.search = search;
    }

    public String getSearch() {
      return search;
    }

    public void setStartNum(int startNum) {
      this.startNum = startNum;
    }

    public int getStartNum() {
      return startNum;
    }

    public void setCount(int count) {
      this.count = count;
    }

    public int getCount() {
      return count;
    }

    public List<Project> getProjectList() {
        return projectList;
    }

    @Override
    public void invoke() throws Exception
    {
        Map<String, String> map = new HashMap<String, String>();

        map.put("username", username);
        map.put("password", password);
        map.put("proxy", proxyPrincipal);

        // Unset options are left out of the request; e.g. startNum 0 with count 50 sends only
        // count.
        if( search != null ) {
      	  map.put("search", search);
        }

        if( startNum > 0 ) {
      	  map.put("startNum", String.valueOf(startNum));
        }

        if( count > 0 ) {
      	  map.put("count", String.valueOf(count));
        }

        List<JSONObject> projects = writeReadArray( map, "projects" );

        // A missing "projects" array sets an error and leaves projectList null, so callers check
        // getError before reading the list.
        if( projects == null ) {
    	  this.error = "Please contact your PM";
    	  return;	//  can't continue
        }

        projectList = new ArrayList<Project>( projects.size() );

    	  for( int i = 0; i < projects.size(); ++i ) {
    		  Project p = new Project();

    		  // The server's "handle" field is mapped to the LordaRen ID.
    		  p.setLordarenId( (String) projects.get(i).get("handle") );
    		  p.setProjectId( (String) projects.get(i).get("clientProjectID") );
    		  p.setReceived( (String) projects.get(i).get("received") );
    		  p.setAvailable( (String) projects.get(i).get("available") );

    		  projectList.add( p );

    	  }

    }

    @Override
    public String toString()
    {
        // Adds the search and paging fields to the base client's text, which ProjectListActivity
        // logs on error.
        return "ProjectListClient [" + super.toString() + ",search=" + search + ",startNum=" + startNum + ",count=" + count + "]";
    }

	@Override
	protected String getEvent() {
	      return "GetProjects";
	}
}
