/*
 * Starts the example as a Spring Boot application and imports TraceIdConfiguration explicitly, so
 * its beans join the scanned ones.
 */
package example;

import com.calnelor.pscc.common.starter.TraceIdConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import(TraceIdConfiguration.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
