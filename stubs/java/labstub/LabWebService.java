/*
 * Stand-in for the laboratory's web service, which can't be had here. It serves the two endpoints
 * the app calls, /app/webservices/LabServeMobile.po and /app/webservices/CocMobileService.po, on
 * 127.0.0.1, routes on the "event" of the query string, and computes every reply from its state in
 * memory, seeded from stubs/lab-data.json, and from what the app has sent before.
 *
 * Start it with:  java -cp <test classpath> labstub.LabWebService [port] [data file]
 */
package labstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

public class LabWebService {

	public static final String DEFAULT_DATA = "stubs/lab-data.json";

	private final HttpServer server;
	private final JSONObject data;
	/** Usage events received through "validate", as "username action". */
	private final List<String> validations = new ArrayList<String>();
	private int nextId = 1000;

	public LabWebService(int port, String dataFile) throws Exception {
		try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
			data = (JSONObject) new JSONParser().parse(reader);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app/webservices/LabServeMobile.po", this::handle);
		server.createContext("/app/webservices/CocMobileService.po", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		LabWebService service = new LabWebService(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("Lab web service stand-in on http://127.0.0.1:" + service.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<String> getValidations() {
		return new ArrayList<String>(validations);
	}

	/** A user's record, e.g. to read what Register stored. */
	public synchronized JSONObject getUser(String username) {
		return find(list(data, "users"), "username", username);
	}

	/** An account's record: its projects, chains of custody, templates and reminders. */
	public synchronized JSONObject getAccount(String accountNum) {
		return account(accountNum);
	}

	// ------------------------------------------------------------------ transport

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()),
					StandardCharsets.UTF_8));
			Reply reply;
			synchronized (this) {
				reply = dispatch(query.get("event"), form);
			}
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	/** The first value of each key counts: the app repeats event and version keys at the end. */
	static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			form.putIfAbsent(key, value);
		}
		return form;
	}

	static class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		/** JSON in UTF-8. */
		static Reply json(Map<String, Object> object) {
			return new Reply(200, "application/json; charset=utf-8",
					JSONValue.toJSONString(object).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ------------------------------------------------------------------ dispatch

	/** The keys each event's reply carries as arrays, sent empty when the proxy is refused. */
	private static final Map<String, String[]> ARRAYS = new HashMap<String, String[]>();
	static {
		ARRAYS.put("GetProjects", new String[] { "projects" });
		ARRAYS.put("GetProject", new String[] { "reports", "invoices", "summary", "samples" });
		ARRAYS.put("getReportTypes", new String[] { "reportTypes" });
		ARRAYS.put("labLocations", new String[] { "labLocations" });
		ARRAYS.put("getLabLocation", new String[] { "accreditationCertificates" });
		ARRAYS.put("GetProvisionalCocs", new String[] { "data" });
		ARRAYS.put("GetProvisionalCocTemplates", new String[] { "data" });
		ARRAYS.put("GetResamplingReminders", new String[] { "data" });
		ARRAYS.put("GetProvisionalCoc", new String[] { "cocContacts", "cocProvisionalSamples" });
		ARRAYS.put("GetContacts", new String[] { "contacts" });
		ARRAYS.put("GetSampleTypes", new String[] { "sampleTypes" });
		ARRAYS.put("GetServices", new String[] { "measurementLabels", "services" });
		ARRAYS.put("GetSamples", new String[] { "cocProvisionalSamples" });
	}

	private Reply dispatch(String event, Map<String, String> form) throws Exception {
		boolean download = "GetReport".equals(event) || "GetInvoice".equals(event)
				|| "GetCOC".equals(event) || "downloadCoc".equals(event);
		JSONObject user = getUser(form.get("username"));
		if (user == null || !String.valueOf(user.get("password")).equals(form.get("password"))) {
			return download ? status(403) : error(null, "Invalid username or password");
		}
		JSONObject reply = new JSONObject();
		reply.put("username", user.get("username"));
		JSONObject account = actingAccount(user, form.get("proxy"));
		if (account == null) {
			if (download) {
				return status(403);
			}
			reply.put("proxystatus", "You are not authorized for account " + form.get("proxy"));
			for (String key : ARRAYS.getOrDefault(event, new String[0])) {
				reply.put(key, new JSONArray());
			}
			return Reply.json(reply);
		}
		String id = form.get("id");
		switch (String.valueOf(event)) {
		case "WSLogin":
			return login(user, account, reply);
		case "Register":
		case "Unregister":
			user.put("registrationId", "Register".equals(event) ? form.get("registrationId") : null);
			user.put("preferences", form.getOrDefault("preferences", ""));
			user.put("saveNewProjectsAsTemplates", "YES".equals(form.get("saveNewProjectsAsTemplates")));
			reply.put("status", "ok");
			return Reply.json(reply);
		case "validate":
			validations.add(user.get("username") + " " + form.getOrDefault("action", ""));
			reply.put("status", "ok");
			return Reply.json(reply);
		case "GetPMContact":
			return contact(user, account, reply);
		case "GetAssociatedAccounts":
			return associations(user, reply);
		case "GetProjects":
			return projects(account, form, reply);
		case "GetProject":
			return project(account, form.get("handle"), reply);
		case "getReportTypes":
			if (find(list(account, "projects"), "handle", form.get("handle")) == null) {
				return error(reply, "Project " + form.get("handle") + " not found");
			}
			reply.put("reportTypes", list(data, "reportTypes"));
			return Reply.json(reply);
		case "createReport":
			return createReport(account, form, reply);
		case "labLocations":
			reply.put("labLocations", withoutKey(list(data, "labLocations"), "accreditationCertificates"));
			return Reply.json(reply);
		case "getLabLocation":
			JSONObject location = find(list(data, "labLocations"), "locationId", form.get("locationid"));
			if (location == null) {
				return error(reply, "Location " + form.get("locationid") + " not found");
			}
			list(location, "accreditationCertificates");
			reply.putAll(location);
			return Reply.json(reply);
		case "GetReport":
		case "GetInvoice":
		case "GetCOC":
			return document(account, event, form.get("handle"));
		case "GetProvisionalCocs":
			reply.put("data", list(account, "provisionals"));
			return Reply.json(reply);
		case "GetProvisionalCocTemplates":
			reply.put("data", withoutKey(list(account, "templates"), "coc"));
			return Reply.json(reply);
		case "GetResamplingReminders":
			reply.put("data", withoutKey(list(account, "reminders"), "coc"));
			return Reply.json(reply);
		case "DeleteCoc":
			return delete(list(account, "provisionals"), "cocProvisionalId", id, reply);
		case "DeleteProjectTemplate":
			return delete(list(account, "templates"), "projectId", id, reply);
		case "DeleteResamplingReminder":
			return delete(list(account, "reminders"), "projectId", id, reply);
		case "GetContacts":
			reply.put("contacts", list(account, "contacts"));
			return Reply.json(reply);
		default:
			return coc(event, user, account, form, reply);
		}
	}

	/** The chain-of-custody events that work on one provisional record. */
	private Reply coc(String event, JSONObject user, JSONObject account, Map<String, String> form,
			JSONObject reply) throws Exception {
		String id = form.get("id");
		switch (String.valueOf(event)) {
		case "GetProvisionalCoc":
			return provisional(user, account, id, form.get("projectTemplateId"), reply);
		case "SaveProjectInfo":
			return saveProjectInfo(account, form, reply);
		case "GetServices":
			reply.put("measurementLabels", list(data, "measurementLabels"));
			reply.put("services", services(form.get("sampleTypeId")));
			return Reply.json(reply);
		case "downloadCoc":
			JSONObject toPreview = find(list(account, "provisionals"), "cocProvisionalId", form.get("handle"));
			return toPreview == null ? status(404)
					: new Reply(200, "application/pdf", Pdf.make(describe(toPreview)));
		default:
		}
		JSONObject coc = find(list(account, "provisionals"), "cocProvisionalId", id);
		if (coc == null) {
			return error(reply, "Chain of custody " + id + " not found");
		}
		switch (String.valueOf(event)) {
		case "SaveContactInfo":
			return saveContacts(account, coc, form, reply);
		case "GetSampleTypes":
			JSONArray types = new JSONArray();
			for (Object each : list(data, "sampleTypes")) {
				JSONObject type = new JSONObject((JSONObject) each);
				type.put("count", String.valueOf(samplesOfType(coc, (String) type.get("typeId")).size()));
				types.add(type);
			}
			reply.put("sampleTypes", types);
			return Reply.json(reply);
		case "SaveSampleTypes":
			return saveSampleTypes(coc, form, reply);
		case "GetSamples":
			reply.put("cocProvisionalSamples", samplesOfType(coc, form.get("sampleTypeId")));
			return Reply.json(reply);
		case "SaveServices":
			return saveServices(coc, form, reply);
		case "AddSamples":
			int count = Integer.parseInt(form.getOrDefault("count", "0"));
			JSONObject type = find(list(data, "sampleTypes"), "typeId", form.get("sampleTypeId"));
			if (type == null || count < 1) {
				return error(reply, "Cannot add " + count + " samples of type " + form.get("sampleTypeId"));
			}
			for (int i = 0; i < count; i++) {
				list(coc, "cocProvisionalSamples").add(newSample(type));
			}
			reply.put("success", "YES");
			return Reply.json(reply);
		case "Submit":
			return submit(account, coc, form, reply);
		default:
			return error(reply, "Unknown event " + event);
		}
	}

	// ------------------------------------------------------------------ accounts

	private JSONObject actingAccount(JSONObject user, String proxy) {
		if (proxy == null || proxy.isEmpty()) {
			return account((String) user.get("accountNum"));
		}
		for (Object accountNum : list(user, "associations")) {
			JSONObject associated = account((String) accountNum);
			if (proxy.equals(associated.get("proxyPrincipal"))) {
				return associated;
			}
		}
		return null;
	}

	private JSONObject account(String accountNum) {
		return find(list(data, "accounts"), "accountNum", accountNum);
	}

	private Reply login(JSONObject user, JSONObject account, JSONObject reply) {
		JSONObject pm = pm(account);
		reply.put("status", "ok");
		for (String key : new String[] { "personId", "firstName", "lastName", "preferences", "accountNum" }) {
			reply.put(key, String.valueOf(user.getOrDefault(key, "")));
		}
		reply.put("accountName", account.get("accountName"));
		reply.put("pmPhone", pm.getOrDefault("pmPhone", ""));
		reply.put("pmEmail", pm.getOrDefault("pmEmail", ""));
		return Reply.json(reply);
	}

	private static JSONObject pm(JSONObject account) {
		JSONObject pm = (JSONObject) account.get("pm");
		return pm == null ? new JSONObject() : pm;
	}

	private Reply contact(JSONObject user, JSONObject account, JSONObject reply) {
		reply.putAll(pm(account));
		reply.put("accountName", account.get("accountName"));
		reply.put("accountNum", account.get("accountNum"));
		reply.put("preferences", String.valueOf(user.getOrDefault("preferences", "")));
		reply.put("saveNewProjectsAsTemplates",
				Boolean.TRUE.equals(user.get("saveNewProjectsAsTemplates")) ? "YES" : "NO");
		return Reply.json(reply);
	}

	private Reply associations(JSONObject user, JSONObject reply) {
		JSONArray associations = new JSONArray();
		for (Object accountNum : list(user, "associations")) {
			JSONObject associated = account((String) accountNum);
			JSONObject item = new JSONObject();
			item.put("accountNum", associated.get("accountNum"));
			item.put("accountName", associated.get("accountName"));
			item.put("proxyPrincipal", associated.get("proxyPrincipal"));
			associations.add(item);
		}
		reply.put("status", "ok");
		reply.put("associations", associations);
		return Reply.json(reply);
	}

	// ------------------------------------------------------------------ projects

	private Reply projects(JSONObject account, Map<String, String> form, JSONObject reply) {
		String search = form.getOrDefault("search", "").trim().toLowerCase();
		JSONArray matching = new JSONArray();
		for (Object each : list(account, "projects")) {
			JSONObject project = (JSONObject) each;
			String text = (project.get("handle") + " " + project.get("clientProjectID") + " "
					+ project.getOrDefault("projectDescription", "")).toLowerCase();
			if (text.contains(search)) {
				JSONObject row = new JSONObject();
				row.put("handle", project.get("handle"));
				row.put("clientProjectID", project.get("clientProjectID"));
				row.put("received", project.get("received"));
				int reports = list(project, "reports").size();
				row.put("available", reports > 0 ? String.valueOf(reports) : "");
				matching.add(row);
			}
		}
		int start = Math.max(1, parseInt(form.get("startNum"), 1));
		int count = parseInt(form.get("count"), matching.size());
		JSONArray page = new JSONArray();
		for (int i = start - 1; i < matching.size() && page.size() < count; i++) {
			page.add(matching.get(i));
		}
		reply.put("projects", page);
		return Reply.json(reply);
	}

	private Reply project(JSONObject account, String handle, JSONObject reply) {
		JSONObject project = find(list(account, "projects"), "handle", handle);
		if (project == null) {
			return error(reply, "Project " + handle + " not found");
		}
		reply.putAll(project);
		for (String key : ARRAYS.get("GetProject")) {
			reply.put(key, list(project, key));
		}
		return Reply.json(reply);
	}

	private Reply createReport(JSONObject account, Map<String, String> form, JSONObject reply) {
		JSONObject project = find(list(account, "projects"), "handle", form.get("handle"));
		JSONObject type = find(list(data, "reportTypes"), "reportTypeId", form.get("reportTypeId"));
		if (project == null || type == null) {
			return error(reply, "Cannot create that report");
		}
		JSONObject report = new JSONObject();
		report.put("date", today());
		report.put("handle", String.valueOf(nextId++));
		report.put("reportType", type.get("name"));
		report.put("contentType", type.get("contentType"));
		list(project, "reports").add(report);
		reply.put("success", "YES");
		reply.put("name", type.get("name"));
		return Reply.json(reply);
	}

	/** A report, an invoice or a project's chain of custody, as a file made from its record. */
	private Reply document(JSONObject account, String event, String handle) {
		for (Object each : list(account, "projects")) {
			JSONObject project = (JSONObject) each;
			JSONObject record = "GetCOC".equals(event) ? ("true".equals(project.get("coc"))
					&& handle.equals(project.get("handle")) ? project : null)
					: find(list(project, "GetReport".equals(event) ? "reports" : "invoices"), "handle", handle);
			if (record != null) {
				List<String> lines = new ArrayList<String>();
				lines.add("Project " + project.get("handle") + " (" + project.get("clientProjectID") + ")");
				lines.addAll(describe(record));
				String type = (String) record.getOrDefault("contentType", "application/pdf");
				byte[] body = type.contains("pdf") ? Pdf.make(lines)
						: String.join("\n", lines).getBytes(StandardCharsets.US_ASCII);
				return new Reply(200, type, body);
			}
		}
		return status(404);
	}

	// ------------------------------------------------------------------ chains of custody

	private Reply provisional(JSONObject user, JSONObject account, String id, String templateId,
			JSONObject reply) {
		JSONObject coc;
		if ("0".equals(id) && templateId != null && !templateId.isEmpty()) {
			JSONObject template = find(list(account, "templates"), "projectId", templateId);
			if (template == null) {
				template = find(list(account, "reminders"), "projectId", templateId);
			}
			if (template == null) {
				return error(reply, "Template " + templateId + " not found");
			}
			coc = copy((JSONObject) template.get("coc"));
			coc.put("cocProvisionalId", String.valueOf(nextId++));
			coc.put("templateId", templateId);
			for (Object sample : list(coc, "cocProvisionalSamples")) {
				((JSONObject) sample).put("cocProvisionalSampleId", String.valueOf(nextId++));
			}
			list(account, "provisionals").add(coc);
		} else if ("0".equals(id)) {
			coc = blank(account);
		} else {
			coc = find(list(account, "provisionals"), "cocProvisionalId", id);
			if (coc == null) {
				return error(reply, "Chain of custody " + id + " not found");
			}
		}
		reply.putAll(coc);
		reply.put("saveNewProjectsAsTemplates",
				Boolean.TRUE.equals(user.get("saveNewProjectsAsTemplates")) ? "YES" : "NO");
		return Reply.json(reply);
	}

	private JSONObject blank(JSONObject account) {
		JSONObject coc = new JSONObject();
		coc.put("cocProvisionalId", "0");
		coc.put("accountNum", account.get("accountNum"));
		coc.put("accountName", account.get("accountName"));
		coc.put("billingAddress", account.get("billingAddress"));
		coc.put("phoneNumber", account.get("phoneNumber"));
		coc.put("cocContacts", new JSONArray());
		coc.put("cocProvisionalSamples", new JSONArray());
		return coc;
	}

	private static final String[][] PROJECT_INFO = { { "clientsId", "clientsId" },
			{ "description", "description" }, { "poNumber", "poNumber" }, { "zipCode", "zipCode" },
			{ "samplingDate", "samplingDate" }, { "samplingTime", "samplingTime" },
			{ "billingAddress", "billingAddress" }, { "phoneNumber", "phoneNumber" },
			{ "sampledBy", "sampledBy" }, { "instructions", "instructions" }, { "clear", "weatherClear" },
			{ "fog", "weatherFog" }, { "rain", "weatherRain" }, { "snow", "weatherSnow" },
			{ "wind", "weatherWind" }, { "relinquishedBy", "relinquishedBy" },
			{ "relinquishedDate", "relinquishedDate" }, { "relinquishedTime", "relinquishedTime" },
			{ "courierName", "courierName" }, { "courierCompany", "courierCompany" } };

	private Reply saveProjectInfo(JSONObject account, Map<String, String> form, JSONObject reply)
			throws Exception {
		String id = form.get("id");
		JSONObject coc;
		if ("0".equals(id)) {
			coc = blank(account);
			coc.put("cocProvisionalId", String.valueOf(nextId++));
			list(account, "provisionals").add(coc);
		} else {
			coc = find(list(account, "provisionals"), "cocProvisionalId", id);
			if (coc == null) {
				return error(reply, "Chain of custody " + id + " not found");
			}
		}
		JSONObject info = (JSONObject) new JSONParser().parse(form.getOrDefault("jsonData", "{}"));
		for (String[] key : PROJECT_INFO) {
			Object value = info.get(key[0]);
			coc.put(key[1], value == null ? "" : String.valueOf(value));
		}
		coc.put("resamplingReminder", form.getOrDefault("resamplingReminder", "None"));
		reply.put("id", coc.get("cocProvisionalId"));
		return Reply.json(reply);
	}

	private Reply saveContacts(JSONObject account, JSONObject coc, Map<String, String> form,
			JSONObject reply) throws Exception {
		JSONObject ids = (JSONObject) new JSONParser().parse(form.getOrDefault("jsonData", "{}"));
		JSONArray contacts = new JSONArray();
		for (int i = 0; ids.containsKey("contactId" + i); i++) {
			JSONObject contact = find(list(account, "contacts"), "personId", (String) ids.get("contactId" + i));
			if (contact == null) {
				return error(reply, "Unknown contact " + ids.get("contactId" + i));
			}
			contacts.add(contact);
		}
		if (contacts.isEmpty() || contacts.size() > 3) {
			return error(reply, "Choose one to three contacts");
		}
		coc.put("cocContacts", contacts);
		reply.put("status", "ok");
		return Reply.json(reply);
	}

	private Reply saveSampleTypes(JSONObject coc, Map<String, String> form, JSONObject reply)
			throws Exception {
		JSONObject sent = (JSONObject) new JSONParser().parse(form.getOrDefault("jsonData", "{}"));
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (Object each : list(sent, "sampleTypes")) {
			JSONObject type = (JSONObject) each;
			counts.put((String) type.get("id"), parseInt((String) type.get("count"), 0));
		}
		JSONArray samples = list(coc, "cocProvisionalSamples");
		for (Iterator<?> it = samples.iterator(); it.hasNext();) {
			String typeId = (String) ((JSONObject) it.next()).get("sampleTypeId");
			if (!counts.containsKey(typeId)) {
				it.remove();
			}
		}
		for (Map.Entry<String, Integer> count : counts.entrySet()) {
			JSONArray ofType = samplesOfType(coc, count.getKey());
			JSONObject type = find(list(data, "sampleTypes"), "typeId", count.getKey());
			if (type == null) {
				return error(reply, "Unknown sample type " + count.getKey());
			}
			for (int i = ofType.size(); i < count.getValue(); i++) {
				samples.add(newSample(type));
			}
			for (int i = ofType.size() - 1; i >= count.getValue(); i--) {
				samples.remove(ofType.get(i));
			}
		}
		return Reply.json(reply);
	}

	private JSONObject newSample(JSONObject type) {
		JSONObject sample = new JSONObject();
		sample.put("cocProvisionalSampleId", String.valueOf(nextId++));
		sample.put("sampleTypeId", type.get("typeId"));
		sample.put("sampleType", type.get("name"));
		sample.put("clientsId", "");
		return sample;
	}

	private static JSONArray samplesOfType(JSONObject coc, String typeId) {
		JSONArray ofType = new JSONArray();
		for (Object sample : list(coc, "cocProvisionalSamples")) {
			if (((JSONObject) sample).get("sampleTypeId").equals(typeId)) {
				ofType.add(sample);
			}
		}
		return ofType;
	}

	private JSONArray services(String sampleTypeId) {
		JSONArray services = new JSONArray();
		for (Object each : list(data, "services")) {
			JSONObject service = (JSONObject) each;
			if (list(service, "sampleTypeIds").contains(sampleTypeId)) {
				JSONObject copy = new JSONObject(service);
				copy.remove("sampleTypeIds");
				services.add(copy);
			}
		}
		return services;
	}

	private Reply saveServices(JSONObject coc, Map<String, String> form, JSONObject reply)
			throws Exception {
		JSONObject sent = (JSONObject) new JSONParser().parse(form.getOrDefault("jsonData", "{}"));
		for (Object each : list(sent, "samples")) {
			JSONObject in = (JSONObject) each;
			JSONObject sample = find(list(coc, "cocProvisionalSamples"), "cocProvisionalSampleId", (String) in.get("id"));
			if (sample == null) {
				JSONObject type = find(list(data, "sampleTypes"), "typeId", (String) in.get("sampleTypeId"));
				if (type == null) {
					return error(reply, "Unknown sample type " + in.get("sampleTypeId"));
				}
				sample = newSample(type);
				list(coc, "cocProvisionalSamples").add(sample);
			}
			for (String key : new String[] { "clientsId", "description", "property", "measurement", "unit", "notes" }) {
				sample.put(key, in.get(key) == null ? "" : String.valueOf(in.get(key)));
			}
			for (int n = 1; n <= 2; n++) {
				JSONObject service = find(services((String) sample.get("sampleTypeId")), "serviceId",
						(String) in.get("service_" + n));
				JSONObject turnaround = service == null ? null
						: find(list(service, "turnarounds"), "turnaroundId", (String) in.get("tat_" + n));
				sample.put("serviceId" + n, service == null ? "" : service.get("serviceId"));
				sample.put("service" + n, service == null ? "" : service.get("serviceName"));
				sample.put("tatId" + n, turnaround == null ? "" : turnaround.get("turnaroundId"));
				sample.put("tat" + n, turnaround == null ? "" : turnaround.get("name"));
			}
		}
		return Reply.json(reply);
	}

	private Reply submit(JSONObject account, JSONObject coc, Map<String, String> form, JSONObject reply) {
		for (String key : new String[] { "relinquishedBy", "relinquishedDate", "relinquishedTime",
				"courierName", "courierCompany", "signatureImage", "courierSignatureImage" }) {
			coc.put(key, form.getOrDefault(key, ""));
		}
		String handle = String.valueOf(nextId++);
		list(account, "provisionals").remove(coc);
		coc.put("lordarenId", handle);
		list(account, "submitted").add(coc);
		JSONObject project = new JSONObject();
		project.put("handle", handle);
		project.put("clientProjectID", coc.get("clientsId"));
		project.put("projectDescription", coc.get("description"));
		project.put("poNumber", coc.get("poNumber"));
		project.put("received", today());
		project.put("coc", "true");
		JSONArray summary = new JSONArray();
		for (Object each : list(coc, "cocProvisionalSamples")) {
			JSONObject sample = (JSONObject) each;
			JSONObject row = new JSONObject();
			row.put("count", "1");
			row.put("sampleType", sample.get("sampleType"));
			row.put("service", sample.get("service1"));
			row.put("turnaround", sample.get("tat1"));
			row.put("available", "");
			row.put("released", "");
			row.put("external", "NO");
			summary.add(row);
		}
		project.put("summary", summary);
		list(account, "projects").add(0, project);
		String templateName = form.get("saveAsTemplate");
		if (templateName != null && !templateName.trim().isEmpty()) {
			list(account, "templates").add(template(coc, templateName));
		}
		String reminder = (String) coc.getOrDefault("resamplingReminder", "None");
		if (!reminder.isEmpty() && !"None".equals(reminder)) {
			list(account, "reminders").add(template(coc, coc.get("clientsId") + " (" + reminder + ")"));
		}
		reply.put("lordarenId", handle);
		return Reply.json(reply);
	}

	/** A template or reminder: what a new chain of custody copies, under its own id. */
	private JSONObject template(JSONObject coc, String name) {
		JSONObject template = new JSONObject();
		template.put("projectId", String.valueOf(nextId++));
		template.put("templateName", name);
		template.put("dateEntered", today());
		template.put("otherInfo", "");
		JSONObject copy = copy(coc);
		for (String key : new String[] { "cocProvisionalId", "lordarenId", "relinquishedBy", "relinquishedDate",
				"relinquishedTime", "courierName", "courierCompany", "signatureImage", "courierSignatureImage" }) {
			copy.remove(key);
		}
		template.put("coc", copy);
		return template;
	}

	private static Reply delete(JSONArray records, String key, String id, JSONObject reply) {
		JSONObject record = find(records, key, id);
		if (record == null) {
			return error(reply, "Record " + id + " not found");
		}
		records.remove(record);
		reply.put("success", "yes");
		return Reply.json(reply);
	}

	// ------------------------------------------------------------------ helpers

	private static Reply error(JSONObject reply, String message) {
		JSONObject error = new JSONObject();
		if (reply != null) {
			error.put("username", reply.get("username"));
		}
		error.put("error", message);
		return Reply.json(error);
	}

	private static Reply status(int code) {
		return new Reply(code, "text/plain", ("HTTP " + code).getBytes(StandardCharsets.US_ASCII));
	}

	/** The array under key, made and stored when missing. */
	static JSONArray list(JSONObject object, String key) {
		JSONArray array = (JSONArray) object.get(key);
		if (array == null) {
			array = new JSONArray();
			object.put(key, array);
		}
		return array;
	}

	static JSONObject find(JSONArray objects, String key, String value) {
		for (Object each : objects) {
			if (value != null && value.equals(((JSONObject) each).get(key))) {
				return (JSONObject) each;
			}
		}
		return null;
	}

	private static JSONArray withoutKey(JSONArray objects, String key) {
		JSONArray copies = new JSONArray();
		for (Object each : objects) {
			JSONObject copy = new JSONObject((JSONObject) each);
			copy.remove(key);
			copies.add(copy);
		}
		return copies;
	}

	private static JSONObject copy(JSONObject object) {
		return (JSONObject) JSONValue.parse(object.toJSONString());
	}

	private static List<String> describe(JSONObject record) {
		List<String> lines = new ArrayList<String>();
		for (Object key : record.keySet()) {
			Object value = record.get(key);
			if (value instanceof String && !((String) value).isEmpty() && !key.toString().contains("ignature")) {
				lines.add(key + ": " + value);
			}
		}
		return lines;
	}

	private static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String today() {
		return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
	}
}
