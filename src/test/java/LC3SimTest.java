/*
 * Checks LC3Sim.assemble on source text. The string form of the result lists each decoded
 * instruction keyed by its address, and the private memory array is read by reflection to check
 * data words. Malformed input must raise LC3Sim.LC3ParseException with a message naming the line.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class LC3SimTest {
	@Test
	public void decodesInstructionsAtTheirAddresses() {
		String assembly = ""
				+ ".orig x3000\n"
				+ ".fill x14ff\n"
				+ ".stringz \"hi\" ; three words\n"
				+ "ADD R1, R2, R3\n"
				+ "add r1, r2, #-3\n"
				+ "\n"
				+ "brnz x5\n"
				+ "ldr r4, r5, 6\n"
				+ "ret\n"
				+ "trap x25\n"
				+ ".end\n";
		// The .fill takes x3000 and .stringz "hi" takes three words (two characters and a
		// terminator) at x3001 to x3003, so ADD lands at x3004, which is 12292; data words never
		// appear in the map.
		assertEquals("{12292=12292 - ADD [(REGISTER = 1), (REGISTER = 2), (REGISTER = 3)],"
				+ " 12293=12293 - ADDI [(REGISTER = 1), (REGISTER = 2), (IMMEDIATE = -3)],"
				+ " 12294=12294 - BR [(BR_COND = 6), (IMMEDIATE = 5)],"
				+ " 12295=12295 - LDR [(REGISTER = 4), (REGISTER = 5), (IMMEDIATE = 6)],"
				+ " 12296=12296 - RET [],"
				+ " 12297=12297 - TRAP [(IMMEDIATE = 37)]}",
				LC3Sim.assemble(assembly).toString());
	}

	@Test
	public void bareBrMeansAllConditions() {
		assertEquals("{12288=12288 - BR [(BR_COND = 7), (IMMEDIATE = -1)]}",
				LC3Sim.assemble(".orig x3000\nbr #-1\n.end").toString());
	}

	@Test
	public void stringzKeepsItsCase() throws Exception {
		LC3Sim sim = LC3Sim.assemble(".orig x3000\n.stringz \"Hi\"\n.end");
		Field memory = LC3Sim.class.getDeclaredField("memory");
		memory.setAccessible(true);
		// The trailing zero is the terminator that .stringz adds after the characters.
		assertArrayEquals(new short[] {'H', 'i', 0},
				Arrays.copyOfRange((short[]) memory.get(sim), 0x3000, 0x3003));
	}

	@Test
	public void rejectsBadLinesWithTheirLineNumber() {
		assertError("Invalid instruction on line 2", ".orig x3000\nfoo r0\n.end");
		assertError("Invalid instruction on line 2", ".orig x3000\nret r7\n.end");
		assertError("Invalid register on line 3", ".orig x3000\n\nadd r8, r0, r0\n.end");
		assertError("Invalid value on line 2", ".orig x3000\nand r0, r0, #x\n.end");
		assertError("Instruction or directive not within code section on line 1",
				"add r0, r0, r0");
		assertError("Invalid .orig directive before .end directive on line 2",
				".orig x3000\n.orig x3001\n.end");
		assertError("Unmatched .end directive on line 1", ".end");
	}

	private static void assertError(String message, String assembly) {
		assertEquals(message, assertThrows(LC3Sim.LC3ParseException.class,
				() -> LC3Sim.assemble(assembly)).getMessage());
	}
}
