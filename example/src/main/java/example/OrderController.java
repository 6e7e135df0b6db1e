package example;

import com.calnelor.pscc.common.wapper.EntityMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OrderController {

    @Autowired
    private EntityMapper entityMapper;

    @PostMapping("/orders")
    public Long create(@RequestBody Map<String, Object> order) {
        return entityMapper.create(Entities.ORDER, order);
    }

    @GetMapping("/orders/{id}")
    public Map<String, Object> findOne(@PathVariable long id) {
        return entityMapper.findOne(Entities.ORDER, id);
    }
}
