// Stand-in for the school's SOAP web service, which can't be had here: answers CheckLoginSTU and
// CheckLoginEMP from students.csv and teachers.csv beside this file, as a .NET DataSet would.
// Start it from the project's root: java stubs/school/SchoolService.java
package school;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SchoolService {
    public static final int PORT = 8093;

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("School service on http://127.0.0.1:" + PORT + "/Service.asmx");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SchoolService::answer);
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element call = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
            String method = call.getLocalName();
            String id = call.getElementsByTagNameNS("*", "ID").item(0).getTextContent();
            String table = table(method.equals("CheckLoginSTU") ? "students.csv"
                    : method.equals("CheckLoginEMP") ? "teachers.csv" : null, id);
            // The result holds only the diffgram here, whereas a .NET DataSet result also carries
            // an xs:schema element ahead of it.
            answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                    + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">" + table
                    + "</diffgr:diffgram></" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        } catch (Exception e) {
            // Errors go out as plain exception text with status 500 in this stub, whereas an ASMX
            // service answers with a SOAP Fault envelope.
            code = 500;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The NewDataSet holding the row whose first column is the ID, or nothing when no row is. */
    static String table(String file, String id) throws IOException {
        if (file == null)
            throw new IllegalArgumentException("no such method");
        List<String> lines = Files.readAllLines(Path.of("stubs", "school", file));
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] row = line.split(",", -1);
            if (!row[0].equals(id))
                continue;
            StringBuilder b = new StringBuilder("<NewDataSet xmlns=\"\"><Table diffgr:id=\"Table1\">");
            for (int i = 0; i < columns.length; i++)
                b.append('<').append(columns[i]).append('>')
                        .append(row[i].replace("&", "&amp;").replace("<", "&lt;")).append("</").append(columns[i]).append('>');
            return b.append("</Table></NewDataSet>").toString();
        }
        return "";
    }
}
