/*
 * Exposes orders over HTTP: POST /orders stores the JSON body as a new order and answers its id,
 * and GET /orders/{id} answers that order's fields, both going straight to EntityMapper with
 * Entities.ORDER. Any exception from either endpoint is handed to ExceptionWarning along with the
 * request and answered as status 500.
 */
package example;

import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.wapper.EntityMapper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OrderController {

    @Autowired
    private EntityMapper entityMapper;

    @Autowired
    private ExceptionWarning exceptionWarning;

    @PostMapping("/orders")
    public Long create(@RequestBody Map<String, Object> order) {
        return entityMapper.create(Entities.ORDER, order);
    }

    @GetMapping("/orders/{id}")
    public Map<String, Object> findOne(@PathVariable long id) {
        return entityMapper.findOne(Entities.ORDER, id);
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<String> fail(Exception e, HttpServletRequest request) {
        exceptionWarning.httpWarn(e, request);
        // The body is only the exception's message, which may be null.
        return ResponseEntity.status(500).body(e.getMessage());
    }
}
