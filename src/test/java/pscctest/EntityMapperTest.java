/*
 * Exercises EntityMapper inside the Spring Boot test context: creating, finding, counting,
 * updating and deleting rows, and the calls it must refuse. Each test uses its own entity code
 * through a lambda EntityEnum, so rows from one test do not show up in another test's counts. Ids
 * come from create and are checked by later reads. Expectations on order, such as
 * containsExactly("a", "b"), assume rows come back in creation order.
 */
package pscctest;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonMap;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.calnelor.pscc.common.exception.ApplicationException;
import com.calnelor.pscc.common.wapper.EntityEnum;
import com.calnelor.pscc.common.wapper.EntityMapper;
import com.calnelor.ultraman.metadata.domain.vo.dto.ConditionOp;
import com.calnelor.ultraman.metadata.helper.RequestBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class EntityMapperTest {

    @Autowired
    EntityMapper mapper;

    /**
     * Builds a mutable map from alternating keys and values, e.g. map("name", "a", "id", 3) gives
     * {name=a, id=3}; a later duplicate key overwrites, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    void create() {
        // A lambda is enough because EntityEnum has the single method getValue.
        EntityEnum entity = () -> "create";
        Long a = mapper.create(entity, map("name", "a"));
        // createLoop answers one id per row, none of them equal to a, while createMulti answers
        // only the count of stored rows.
        assertThat(mapper.createLoop(entity, asList(map("name", "b"), map("name", "c")))).hasSize(2).doesNotContain(a);
        assertThat(mapper.createMulti(entity, asList(map("name", "d"), map("name", "e")))).isEqualTo(2);
        // The stored row comes back as the given fields plus its generated id.
        assertThat(mapper.findOne(entity, a)).isEqualTo(map("name", "a", "id", a));
        // Five rows in all: a, then b and c, then d and e.
        assertThat(mapper.count(entity, new RequestBuilder())).isEqualTo(5);
    }

    @Test
    void findAndCount() {
        EntityEnum entity = () -> "find";
        Long a = mapper.create(entity, map("name", "a", "amount", 5));
        Long b = mapper.create(entity, map("name", "b", "amount", 5));
        Long c = mapper.create(entity, map("name", "c", "amount", 7));
        RequestBuilder fives = new RequestBuilder().field("amount", ConditionOp.eq, 5);
        assertThat(mapper.<Object>findOne(entity, b, row -> row.get("name"))).isEqualTo("b");
        // A missing id answers null rather than throwing.
        assertThat(mapper.findOne(entity, 999_999)).isNull();
        assertThat(mapper.findByIds(entity, asList(a, c), row -> row.get("name"))).containsExactly("a", "c");
        // A plain map condition matches by equality, so amount 5 picks a and b.
        assertThat(mapper.findByCondition(entity, singletonMap("amount", 5))).extracting(row -> row.get("name")).containsExactly("a", "b");
        assertThat(mapper.findByCondition(entity, new RequestBuilder().field("amount", ConditionOp.ne, 5), row -> row.get("name"))).containsExactly("c");
        // Of the two matches, findOneByCondition gives the first, a.
        assertThat(mapper.<Object>findOneByCondition(entity, fives, row -> row.get("name"))).isEqualTo("a");
        assertThat(mapper.count(entity, fives)).isEqualTo(2);
        // The in operator takes several values; 5 and 6 match a and b, and only their ids are
        // answered.
        assertThat(mapper.findIdsByCondition(entity, new RequestBuilder().field("amount", ConditionOp.in, 5, 6))).containsExactly(a, b);
    }

    @Test
    void update() {
        EntityEnum entity = () -> "update";
        Long a = mapper.create(entity, map("name", "a", "amount", 1));
        Long b = mapper.create(entity, map("name", "b", "amount", 1));
        Long c = mapper.create(entity, map("name", "c", "amount", 2));
        mapper.updateById(entity, a, map("amount", 10));
        // updateById also sets update_time besides the given field.
        assertThat(mapper.findOne(entity, a)).containsEntry("amount", 10).containsKey("update_time");
        assertThat(mapper.updateByIds(entity, asList(b, c), map("amount", 20))).isEqualTo(2);
        assertThat(mapper.updateMulti(entity, asList(map("id", a, "name", "A"), map("id", b, "name", "B")))).isEqualTo(2);
        // After the earlier updates only b and c hold amount 20, so exactly those two get the
        // flag.
        assertThat(mapper.updateByCondition(entity, new RequestBuilder().field("amount", ConditionOp.eq, 20), map("flag", true))).isEqualTo(2);
        // Names reflect the multi-update: b became B, while c kept its name.
        assertThat(mapper.findByCondition(entity, singletonMap("flag", true))).extracting(row -> row.get("name")).containsExactly("B", "c");
        assertThat(mapper.replaceById(entity, c, map("name", "C"))).isEqualTo(1);
        // replaceById drops every field it is not given, so amount disappears while id stays.
        assertThat(mapper.findOne(entity, c)).containsEntry("name", "C").containsEntry("id", c).doesNotContainKey("amount");
    }

    @Test
    void delete() {
        EntityEnum entity = () -> "delete";
        Long a = mapper.create(entity, map("amount", 1));
        Long b = mapper.create(entity, map("amount", 2));
        mapper.createMulti(entity, asList(map("amount", 2), map("amount", 3), map("amount", 4)));
        mapper.deleteById(entity, a);
        assertThat(mapper.findOne(entity, a)).isNull();
        // An unknown id is not counted, so the two ids give 1.
        assertThat(mapper.deleteByIds(entity, asList(b, 999_999L))).isEqualTo(1);
        // b is already gone, so in 2, 3 matches only the two createMulti rows holding 2 and 3.
        assertThat(mapper.deleteByCondition(entity, new RequestBuilder().field("amount", ConditionOp.in, 2, 3))).isEqualTo(2);
        // ne 0 matches every remaining row, and only amount 4 is left.
        assertThat(mapper.findByCondition(entity, new RequestBuilder().field("amount", ConditionOp.ne, 0), row -> row.get("amount"))).containsExactly(4);
    }

    @Test
    void refusals() {
        EntityEnum entity = () -> "refuse";
        mapper.create(entity, map("name", "a"));
        // Each call must throw ApplicationException: empty lists or maps, a delete with no
        // condition, a condition with a blank value and a null comparison, and writes to an absent
        // id.
        Stream.<ThrowingCallable>of(
            () -> mapper.createLoop(entity, emptyList()),
            () -> mapper.createMulti(entity, emptyList()),
            () -> mapper.deleteByIds(entity, emptyList()),
            () -> mapper.updateByIds(entity, emptyList(), map("name", "x")),
            () -> mapper.updateMulti(entity, emptyList()),
            () -> mapper.findByIds(entity, emptyList()),
            () -> mapper.findByCondition(entity, emptyMap()),
            () -> mapper.replaceById(entity, 1, emptyMap()),
            () -> mapper.deleteByCondition(entity, new RequestBuilder()),
            () -> mapper.findByCondition(entity, new RequestBuilder().field("name", ConditionOp.eq, " ").field("code", ConditionOp.ne, (Object) null)),
            () -> mapper.deleteById(entity, 999_999),
            () -> mapper.updateById(entity, 999_999, map("name", "x"))
        ).forEach(call -> assertThatThrownBy(call).isInstanceOf(ApplicationException.class));
        // The count stays 1, showing that none of the refused calls wrote anything.
        assertThat(mapper.count(entity, new RequestBuilder())).isEqualTo(1);
    }
}
