/*
 * Assembles LC-3 assembly text in one pass into a simulator object. Data directives write words
 * into a 64K-word memory array. Each instruction is parsed into an opcode plus typed arguments and
 * kept in a map keyed by its address. assemble walks the source line by line and tracks the
 * current address, which is -1 outside an .orig ... .end section; each .fill, .stringz or
 * instruction line advances it. Operand counts and kinds are checked against each opcode's
 * argument type list, and any problem raises LC3ParseException with the source line number.
 */
import java.util.Arrays;
import java.util.HashMap;

public class LC3Sim {
	public static void main(String[] args) {
		// Assembles a one-instruction program at x3000 and prints the decoded map, whose single
		// ADD entry is keyed by 12288 and has three register arguments of value 0.
		String assembly = ""
				+ ".orig x3000\n"
				+ "ADD R0, R0, R0\n"
				+ ".end\n";
		LC3Sim sim = assemble(assembly);
		System.out.println(sim);
	}

	/**
	 * One word per 16-bit address, 65536 in all; only .fill and .stringz data is written here,
	 * while instructions go to decodedInstructions.
	 */
	private final short[] memory = new short[1 << 16];
	/**
	 * Parsed instructions keyed by the address they were assembled at; a later instruction at the
	 * same address replaces the earlier one.
	 */
	private final HashMap<Short, LC3Instruction> decodedInstructions
			 = new HashMap<>();

	public void setValue(short address, short value) {
		// Masking turns the signed short into an index from 0 to 65535, so x8000, which is -32768
		// as a short, lands at index 32768.
		memory[address & 0xFFFF] = value;
	}

	@Override
	public String toString() {
		return this.decodedInstructions.toString();
	}

	public static LC3Sim assemble(String assembly) {
		LC3Sim lc3Sim = new LC3Sim();
		// Windows line endings are normalised first so that no line keeps a trailing carriage
		// return.
		String[] lines = assembly.replace("\r\n", "\n").split("\n");
		// -1 marks that no .orig section is open; every line except blank ones and .orig needs an
		// open section.
		short currentAddress = -1;
		int currentLine = 0;
		for (String line : lines) {
			// Counted before blank or comment-only lines are skipped, so error messages give the
			// physical line number.
			currentLine++;
			// strip comments, but not a ';' inside a string
			int comment = -1;
			boolean quoted = false;
			// Each double quote toggles the in-string flag, so the semicolon in .stringz "a;b" is
			// kept, and the first unquoted ';' ends the scan.
			for (int i = 0; i < line.length() && comment == -1; i++) {
				if (line.charAt(i) == '"') {
					quoted = !quoted;
				} else if (line.charAt(i) == ';' && !quoted) {
					comment = i;
				}
			}
			if (comment != -1) {
				line = line.substring(0, comment);
			}
			// get trimmed lowercase line; string contents are taken from the trimmed line
			String trimmed = line.trim();
			// Lowercasing makes mnemonics, directives, register names and hex digits
			// case-insensitive; only .stringz reads from the case-preserving trimmed copy.
			line = trimmed.toLowerCase();
			// ignore blank lines
			if (line.isEmpty()) {
				continue;
			}
			if (line.startsWith(".orig ")) {
				if (currentAddress != -1) {
					throw new LC3ParseException("Invalid .orig directive before" +
							" .end directive", currentLine);
				}
				try {
					currentAddress = parseValue(line.substring(".orig ".length())
							.trim());
				} catch (NumberFormatException exc) {
					throw new LC3ParseException("Invalid value", currentLine, exc);
				}
			} else if (line.equals(".end")) {
				if (currentAddress == -1) {
					throw new LC3ParseException("Unmatched .end directive",
							currentLine);
				}
				// Closing the section lets a later .orig start a new one.
				currentAddress = -1;
			} else {
				if (currentAddress == -1) {
					throw new LC3ParseException("Instruction or directive not" +
							" within code section", currentLine);
				}
				if (line.startsWith(".fill ")) {
					try {
						short value = parseValue(line.substring(".fill ".length())
								.trim());
						// The word goes to the current address, and the shared increment at the
						// end of this branch then moves past it.
						lc3Sim.setValue(currentAddress, value);
					} catch (NumberFormatException exc) {
						throw new LC3ParseException("Invalid value",
								currentLine, exc);
					}
				} else if (line.startsWith(".stringz ")) {
					String string = trimmed.substring(".stringz ".length()).trim();
					if (string.charAt(0) != '"' ||
							string.charAt(string.length() - 1) != '"') {
						throw new LC3ParseException("Expected a string", currentLine);
					}
					// The surrounding quotes are dropped, and the two-character sequence
					// backslash-n becomes a newline character.
					string = string.substring(1, string.length() - 1)
							.replace("\\n", "\n");
					// TODO: unescape!
					for (char c : string.toCharArray()) {
						// Each character takes one word, so "hi" fills two addresses, the zero
						// terminator below takes a third, and the increment after this branch
						// steps past it.
						lc3Sim.setValue(currentAddress++, (short) c);
					}
					lc3Sim.setValue(currentAddress, (short) 0);
				} else {
					// Anything else is an instruction: the mnemonic, then operands separated by
					// commas.
					String[] parts = line.split("\\s+", 2);
					String mnemonic = parts[0];
					String operandText = parts.length > 1 ? parts[1] : "";
					if (mnemonic.matches("br[nzp]*")) {
						// The condition letters become the BR_COND operand, so "brzp #5" reads
						// as "br zp, #5" and a bare "br" as "br , #5".
						operandText = mnemonic.substring(2) + "," + operandText;
						mnemonic = "br";
					}
					// An empty remainder yields zero operands, which only RET accepts; split drops
					// trailing empty strings but keeps a leading one, so a bare br still gets an
					// empty condition operand.
					String[] operands = operandText.isEmpty() ? new String[0]
							: operandText.split(",");
					LC3Opcode opcode;
					try {
						opcode = LC3Opcode.valueOf(mnemonic.toUpperCase());
					} catch (IllegalArgumentException exc) {
						throw new LC3ParseException("Invalid instruction", currentLine,
								exc);
					}
					// add and and take an immediate when the third operand is not a register.
					if ((opcode == LC3Opcode.ADD || opcode == LC3Opcode.AND)
							&& operands.length == 3 && !operands[2].trim().startsWith("r")) {
						opcode = LC3Opcode.valueOf(opcode + "I");
					}
					LC3InstructionArgumentType[] types = opcode.argumentTypes;
					// Each opcode's argumentTypes sets the operand count and the kind of operand
					// expected in each position.
					if (operands.length != types.length) {
						throw new LC3ParseException("Invalid instruction", currentLine);
					}
					LC3InstructionArgument[] arguments = new LC3InstructionArgument[types.length];
					for (int i = 0; i < types.length; i++) {
						String operand = operands[i].trim();
						int value;
						if (types[i] == LC3InstructionArgumentType.REGISTER) {
							if (!operand.matches("r[0-7]")) {
								throw new LC3ParseException("Invalid register", currentLine);
							}
							// Only r0 to r7 pass the check above, so the digit gives the register
							// number directly.
							value = operand.charAt(1) - '0';
						} else if (types[i] == LC3InstructionArgumentType.BR_COND) {
							// n = 4, z = 2, p = 1, and no letter means all three.
							value = operand.isEmpty() ? 7 : 0;
							for (char c : operand.toCharArray()) {
								// Each letter sets its bit by shifting 4 right by the letter's
								// position in "nzp", so brzp gives 0 | 2 | 1 = 3.
								value |= 4 >> "nzp".indexOf(c);
							}
						} else {
							try {
								// Immediates keep the sign of the parsed short, so #-1 becomes -1.
								value = parseValue(operand);
							} catch (NumberFormatException exc) {
								throw new LC3ParseException("Invalid value", currentLine,
										exc);
							}
						}
						arguments[i] = new LC3InstructionArgument(types[i], value);
					}
					lc3Sim.decodedInstructions.put(currentAddress, new LC3Instruction(
							opcode, arguments, currentAddress, currentLine));
				}
				// Every .fill, .stringz or instruction line inside a section takes at least one
				// address.
				currentAddress++;
			}
		}
		return lc3Sim;
	}

	/**
	 * Accepts x-prefixed hex, #-prefixed decimal or bare decimal, so x3000 gives 12288; the value
	 * must fit a short, -32768 to 32767, or NumberFormatException is thrown for callers to turn
	 * into a parse error.
	 */
	private static short parseValue(String value) {
		if (value.startsWith("x")) {
			return Short.parseShort(value.substring(1), 16);
		}
		if (value.startsWith("#")) {
			return Short.parseShort(value.substring(1), 10);
		}
		return Short.parseShort(value, 10);
	}

	public static class LC3ParseException extends RuntimeException {
		public LC3ParseException(String message, int lineNumber) {
			super(message + " on line " + lineNumber);
		}

		public LC3ParseException(String message, int lineNumber, Throwable cause) {
			super(message + " on line " + lineNumber, cause);
		}
	}

	private enum LC3InstructionArgumentType {
		REGISTER, // R[0-7]
		IMMEDIATE, // number literal (something like #5 or x14FF)
		BR_COND, // n' z' or p'
	}

	private enum LC3Opcode {
		// r2 and r3 are source registers and r1 is the destination register
		ADD(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.REGISTER,
				LC3InstructionArgumentType.REGISTER),
		ADDI(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.REGISTER,
				LC3InstructionArgumentType.IMMEDIATE),
		AND(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.REGISTER,
				LC3InstructionArgumentType.REGISTER),
		ANDI(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.REGISTER,
				LC3InstructionArgumentType.IMMEDIATE),
		BR(LC3InstructionArgumentType.BR_COND, LC3InstructionArgumentType.IMMEDIATE),
		JMP(LC3InstructionArgumentType.REGISTER),
		JSR(LC3InstructionArgumentType.IMMEDIATE),
		JSRR(LC3InstructionArgumentType.REGISTER),
		LD(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.IMMEDIATE),
		LDI(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.IMMEDIATE),
		LDR(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.REGISTER,
				LC3InstructionArgumentType.IMMEDIATE),
		LEA(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.IMMEDIATE),
		NOT(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.REGISTER),
		RET,
		ST(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.IMMEDIATE),
		STI(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.IMMEDIATE),
		STR(LC3InstructionArgumentType.REGISTER, LC3InstructionArgumentType.REGISTER,
				LC3InstructionArgumentType.IMMEDIATE),
		TRAP(LC3InstructionArgumentType.IMMEDIATE);

		/**
		 * Positional operand kinds checked by assemble; RET has an empty list and so takes no
		 * operands.
		 */
		LC3InstructionArgumentType[] argumentTypes;

		LC3Opcode(LC3InstructionArgumentType... argumentTypes) {
			this.argumentTypes = argumentTypes;
		}
	}

	private static class LC3Instruction {
		public final LC3Opcode opcode;
		public final LC3InstructionArgument[] arguments;
		public final int address;
		public final int lineNum;

		public LC3Instruction(LC3Opcode opcode, LC3InstructionArgument[] lc3InstructionArguments, int address, int lineNum) {
			this.opcode = opcode;
			this.arguments = lc3InstructionArguments;
			this.address = address;
			this.lineNum = lineNum;
		}

		@Override
		public String toString() {
			// The address prints in decimal, so x3000 shows as 12288.
			return address + " - " + opcode + " " + Arrays.toString(arguments);
		}
	}

	private static class LC3InstructionArgument {
		public final LC3InstructionArgumentType type;
		public final int value;

		public LC3InstructionArgument(LC3InstructionArgumentType type, int value) {
			this.type = type;
			this.value = value;
		}

		@Override
		public String toString() {
            return "(" + type + " = " + value + ")";
		}
	}
}
